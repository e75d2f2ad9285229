#!/usr/bin/env bash
# Run by exec-maven-plugin (generate-sources) in the project root. target/aars.txt (written by
# maven-dependency-plugin:build-classpath) lists every AAR dependency, all scopes, in Maven's order.
# Needs: apt-get install aapt android-framework-res unzip
#  1. each AAR's classes.jar (+ libs/*.jar) is unpacked into target/classes: javac and surefire both see it
#  2. aapt links src/main/res (first = wins) + every AAR's res/, and all assets/, into target/resources.ap_
#     (Robolectric loads it: src/test/resources/com/android/tools/test_config.properties) and writes
#     R.java for the app and, with --extra-packages, for every AAR's package
#  3. the app's R.java goes to target/generated-sources/r (Maven compiles it); the library R classes
#     (~1 MB of source each) are compiled here, once, into target/classes
set -euo pipefail
FW=/usr/share/android-framework-res/framework-res.apk
L=target/aars.txt X=target/aar C=target/classes G=target/aapt-r R=target/generated-sources/r AP=target/resources.ap_
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f $FW ] ||
  { echo "aar.sh: run 'apt-get install aapt android-framework-res unzip' first" >&2; exit 1; }
# up to date? (mvn clean removes target/ and so forces a full run)
[ -f $AP ] && [ -z "$(find $L aar.sh src/main/AndroidManifest.xml src/main/res src/main/assets -newer $AP 2>/dev/null)" ] && exit 0
[ -f $AP ] && [ $L -nt $AP ] && rm -rf $C   # dependencies changed: drop stale library classes
pkg() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -1; }
rm -rf $X $G $R; mkdir -p $C $G $X
res=() assets=() pkgs=() n=0
[ ! -d src/main/assets ] || assets+=(-A src/main/assets)
IFS=: read -ra aars < $L || true
for aar in "${aars[@]}"; do
  d=$X/$((n++))-$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $C; done
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  [ ! -d "$d/assets" ] || assets+=(-A "$d/assets")
  pkgs+=($(pkg "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I $FW --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -J $G -F $AP
app=$(pkg src/main/AndroidManifest.xml | tr . /)
mkdir -p $R/$app && mv $G/$app/R.java $R/$app/
find $G -name R.java > $G/sources && javac -nowarn -encoding UTF-8 -d $C @$G/sources
