/*
 * STAND-IN for the map host inside Google Play services (not the real one). The real
 * play-services-maps 17.0.0 library is kept: it finds its host by loading a class of this name
 * through the Play services package's class loader (zzbz: getRemoteContext(...).getClassLoader()
 * .loadClass("com.google.android.gms.maps.internal.CreatorImpl"), then queryLocalInterface
 * "com.google.android.gms.maps.internal.ICreator"), and from then on every GoogleMap, Marker,
 * Polyline, UiSettings, Projection, CameraUpdateFactory and BitmapDescriptorFactory call goes
 * through the delegates handed out here. This host draws nothing: markers, polylines, camera,
 * map type, listeners, UI settings and a flat Mercator projection are kept in memory. The shown
 * info window is put into the map's view. HostMap's click methods do what a user's tap does.
 * Only what the project's map code (and android-maps-utils) calls is answered; other calls
 * return a plain default.
 */
package com.google.android.gms.maps.internal;

import android.graphics.Point;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.internal.maps.zzz;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreatorImpl extends Binder implements zze {

    /** Every map this host has handed out, newest last. */
    public static final List<HostMap> maps = new ArrayList<>();

    public static HostMap lastMap() {
        return maps.isEmpty() ? null : maps.get(maps.size() - 1);
    }

    static final Handler main = new Handler(Looper.getMainLooper());

    @SuppressWarnings("unchecked")
    static <T> T proxy(InvocationHandler h, Class<?>... types) {
        return (T) Proxy.newProxyInstance(CreatorImpl.class.getClassLoader(), types, h);
    }

    /** Answers Object's own methods and asBinder; returns null when the call is not one of them. */
    static Object objectCall(Object self, Method m, Object[] a) {
        switch (m.getName()) {
            case "equals": return self == a[0];
            case "hashCode": return System.identityHashCode(self);
            case "toString": return self.getClass().getSimpleName();
        }
        return null;
    }

    /** The plain default for a call this host does not answer. */
    static Object none(Method m) {
        Class<?> r = m.getReturnType();
        if (r == boolean.class) return false;
        if (r == int.class) return 0;
        if (r == float.class) return 0f;
        return null;
    }

    @Override public IInterface queryLocalInterface(String descriptor) { return this; }
    @Override public android.os.IBinder asBinder() { return this; }

    @Override public IMapFragmentDelegate zzc(IObjectWrapper activity) { return (IMapFragmentDelegate) new HostMap().delegate; }
    @Override public IMapViewDelegate zza(IObjectWrapper context, com.google.android.gms.maps.GoogleMapOptions options) {
        HostMap map = new HostMap();
        map.view = new FrameLayout((android.content.Context) ObjectWrapper.unwrap(context));
        return (IMapViewDelegate) map.delegate;
    }
    @Override public ICameraUpdateFactoryDelegate zze() {
        // A camera update is kept as a Move and applied by HostMap.move.
        return proxy((p, m, a) -> {
            Move mv = new Move();
            switch (m.getName()) {
                case "zoomIn": mv.zoomBy = 1; break;
                case "zoomOut": mv.zoomBy = -1; break;
                case "zoomTo": mv.zoom = (Float) a[0]; break;
                case "zoomBy": mv.zoomBy = (Float) a[0]; break;
                // Tilt and bearing of the given position are dropped, and the old ones are kept,
                // while the real update applies them.
                case "newCameraPosition": mv.target = ((CameraPosition) a[0]).target; mv.zoom = ((CameraPosition) a[0]).zoom; break;
                case "newLatLng": mv.target = (LatLng) a[0]; break;
                case "newLatLngZoom": mv.target = (LatLng) a[0]; mv.zoom = (Float) a[1]; break;
                // Padding and the given width and height are ignored, and move takes the zoom from
                // the bounds' larger side alone, while the real update fits the bounds into the
                // view.
                case "newLatLngBounds": case "newLatLngBoundsWithSize": mv.bounds = (LatLngBounds) a[0]; break;
                default: return objectCall(p, m, a);
            }
            return ObjectWrapper.wrap(mv);
        }, ICameraUpdateFactoryDelegate.class);
    }
    @Override public com.google.android.gms.internal.maps.zze zzf() {
        // A bitmap descriptor is kept as what it was made from: a hue (Float), a resource id
        // (Integer), a Bitmap, a file/asset name (String), or "default".
        return proxy((p, m, a) -> m.getName().startsWith("zz")
                        ? ObjectWrapper.wrap(a == null || a.length == 0 ? "default" : a[0]) : objectCall(p, m, a),
                com.google.android.gms.internal.maps.zze.class);
    }
    @Override public void zza(IObjectWrapper resources, int version) { }
    /**
     * Street View is not hosted, so these return null where the real host returns working panorama
     * delegates.
     */
    @Override public IStreetViewPanoramaViewDelegate zza(IObjectWrapper context, com.google.android.gms.maps.StreetViewPanoramaOptions options) { return null; }
    @Override public IStreetViewPanoramaFragmentDelegate zzd(IObjectWrapper activity) { return null; }

    /** A camera update. */
    static class Move {
        LatLng target;
        Float zoom;
        float zoomBy;
        LatLngBounds bounds;
    }

    /** One map: the fragment/view delegate and the GoogleMap delegate in one. */
    public static class HostMap implements InvocationHandler {
        final Object delegate = proxy(this, IMapFragmentDelegate.class, IMapViewDelegate.class, IGoogleMapDelegate.class);
        public FrameLayout view;
        public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
        public int mapType = 1;
        public boolean myLocationEnabled;
        public final Map<String, Boolean> uiSettings = new HashMap<>();
        public final List<HostMarker> markers = new ArrayList<>();
        public final List<HostPolyline> polylines = new ArrayList<>();
        /** The listeners the library registered, by the setter's name minus "set". */
        public final Map<String, Object> listeners = new HashMap<>();
        public HostMarker infoWindowMarker;
        public View infoWindow;
        private final List<zzap> waiting = new ArrayList<>();

        HostMap() {
            maps.add(this);
        }

        @Override
        public Object invoke(Object p, Method m, Object[] a) throws Throwable {
            String n = m.getName();
            switch (n) {
                // fragment / view side
                case "onCreateView":
                    LayoutInflater inflater = (LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                    view = new FrameLayout(inflater.getContext());
                    for (zzap cb : waiting) ready(cb);
                    waiting.clear();
                    return ObjectWrapper.wrap(view);
                case "getView": return ObjectWrapper.wrap(view);
                case "getMap": return delegate;
                case "isReady": return view != null;
                case "getMapAsync":
                    if (view == null) waiting.add((zzap) a[0]); else ready((zzap) a[0]);
                    return null;
                // the GoogleMap
                case "getCameraPosition": return camera;
                // Fixed here, while the real limits depend on the map type and the place in view.
                case "getMaxZoomLevel": return 21f;
                case "getMinZoomLevel": return 2f;
                // Applied at once with no animation, while the real animateCamera moves the camera
                // over time.
                case "moveCamera": case "animateCamera":
                    move((Move) ObjectWrapper.unwrap((IObjectWrapper) a[0]));
                    return null;
                case "animateCameraWithCallback": case "animateCameraWithDurationAndCallback":
                    move((Move) ObjectWrapper.unwrap((IObjectWrapper) a[0]));
                    final zzc done = (zzc) a[a.length - 1];
                    if (done != null) main.post(() -> { try { done.onFinish(); } catch (Exception e) { throw new RuntimeException(e); } });
                    return null;
                case "addMarker": {
                    HostMarker mk = new HostMarker(this, (MarkerOptions) a[0]);
                    markers.add(mk);
                    return mk.delegate;
                }
                case "addPolyline": {
                    HostPolyline pl = new HostPolyline(this, (PolylineOptions) a[0]);
                    polylines.add(pl);
                    return pl.delegate;
                }
                case "clear":
                    hideInfoWindow();
                    markers.clear();
                    polylines.clear();
                    return null;
                case "getMapType": return mapType;
                case "setMapType": mapType = (Integer) a[0]; return null;
                case "isMyLocationEnabled": return myLocationEnabled;
                // Only recorded and nothing is shown, while the real map needs a location
                // permission and throws SecurityException without one.
                case "setMyLocationEnabled": myLocationEnabled = (Boolean) a[0]; return null;
                case "getUiSettings": return proxy((q, um, ua) -> {
                        String k = um.getName().replaceFirst("^(set|is)", "");
                        if (um.getName().startsWith("set")) {
                            if (k.equals("AllGesturesEnabled"))
                                for (String g : new String[]{"Scroll", "Zoom", "Tilt", "Rotate"}) uiSettings.put(g + "GesturesEnabled", (Boolean) ua[0]);
                            uiSettings.put(k, (Boolean) ua[0]);
                            return null;
                        }
                        if (um.getName().startsWith("is")) return uiSettings.containsKey(k) ? uiSettings.get(k) : true;
                        return objectCall(q, um, ua);
                    }, IUiSettingsDelegate.class);
                case "getProjection": return proxy((q, pm, pa) -> {
                        switch (pm.getName()) {
                            case "toScreenLocation": return ObjectWrapper.wrap(toScreen((LatLng) pa[0]));
                            case "fromScreenLocation": return fromScreen((Point) ObjectWrapper.unwrap((IObjectWrapper) pa[0]));
                            case "getVisibleRegion":
                                // Tilt and bearing are ignored, so the corners are the view's
                                // corners on a flat map: the top edge is far, the bottom edge is
                                // near, and the bounds run from bottom-left to top-right.
                                LatLng nl = fromScreen(new Point(0, 0)), fr = fromScreen(new Point(width(), 0));
                                LatLng nr = fromScreen(new Point(width(), height())), fl = fromScreen(new Point(0, height()));
                                return new VisibleRegion(fl, nr, nl, fr, new LatLngBounds(fl, fr));
                        }
                        return objectCall(q, pm, pa);
                    }, IProjectionDelegate.class);
            }
            // Each such listener is stored by name, for example setOnMarkerClickListener under
            // OnMarkerClickListener. Only those read by move, the click methods and showInfoWindow
            // are ever called.
            if (n.startsWith("setOn") || n.equals("setInfoWindowAdapter")) {
                listeners.put(n.substring(3), a[0]);
                return null;
            }
            Object o = objectCall(p, m, a);
            return o != null ? o : none(m);
        }

        private void ready(final zzap cb) {
            main.post(() -> { try { cb.zza((IGoogleMapDelegate) delegate); } catch (Exception e) { throw new RuntimeException(e); } });
        }

        void move(Move mv) {
            LatLng target = camera.target;
            float zoom = camera.zoom;
            if (mv.bounds != null) {
                target = mv.bounds.getCenter();
                double span = Math.max(mv.bounds.northeast.latitude - mv.bounds.southwest.latitude,
                        mv.bounds.northeast.longitude - mv.bounds.southwest.longitude);
                // Example: bounds 45 degrees across give log2(360 / 45) = 3, so zoom 3 before
                // clamping.
                zoom = (float) Math.log(360 / Math.max(span, 1e-6)) / (float) Math.log(2);
            }
            if (mv.target != null) target = mv.target;
            if (mv.zoom != null) zoom = mv.zoom;
            zoom = Math.max(2, Math.min(21, zoom + mv.zoomBy));
            camera = new CameraPosition(target, zoom, camera.tilt, camera.bearing);
            // Runs on a later main-loop turn and reads camera then, so two quick moves both report
            // the later position. Move-started and move listeners are never called.
            main.post(() -> {
                try {
                    if (listeners.get("OnCameraChangeListener") != null) ((zzl) listeners.get("OnCameraChangeListener")).onCameraChange(camera);
                    if (listeners.get("OnCameraIdleListener") != null) ((zzn) listeners.get("OnCameraIdleListener")).onCameraIdle();
                } catch (Exception e) { throw new RuntimeException(e); }
            });
        }

        /**
         * A 320 by 470 pixel size is assumed while the view is missing or not laid out, while a
         * real projection follows the map's measured size.
         */
        int width() { return view != null && view.getWidth() > 0 ? view.getWidth() : 320; }
        int height() { return view != null && view.getHeight() > 0 ? view.getHeight() : 470; }

        // Web Mercator: the world is 256 * 2^zoom pixels wide, the camera target is the view's centre.
        private double worldX(double lng) { return (lng + 180) / 360; }
        private double worldY(double lat) {
            double s = Math.sin(Math.toRadians(lat));
            return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
        }
        Point toScreen(LatLng ll) {
            // Example: at zoom 2 the world is 1024 pixels wide. With the target at longitude 0 and
            // a 320-pixel width, longitude 90 lands at x = 0.25 × 1024 + 160 = 416.
            double scale = 256 * Math.pow(2, camera.zoom);
            return new Point((int) Math.round((worldX(ll.longitude) - worldX(camera.target.longitude)) * scale + width() / 2.0),
                    (int) Math.round((worldY(ll.latitude) - worldY(camera.target.latitude)) * scale + height() / 2.0));
        }
        LatLng fromScreen(Point pt) {
            double scale = 256 * Math.pow(2, camera.zoom);
            double x = worldX(camera.target.longitude) + (pt.x - width() / 2.0) / scale;
            double y = worldY(camera.target.latitude) + (pt.y - height() / 2.0) / scale;
            return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
        }

        void showInfoWindow(HostMarker mk) throws Exception {
            hideInfoWindow();
            zzh adapter = (zzh) listeners.get("InfoWindowAdapter");
            View v = null;
            if (adapter != null) {
                IObjectWrapper w = adapter.zzh(mk.delegate);
                if (w == null || ObjectWrapper.unwrap(w) == null) w = adapter.zzi(mk.delegate);
                if (w != null) v = (View) ObjectWrapper.unwrap(w);
            }
            // With no adapter view, a plain TextView of the title is used, without the snippet the
            // real default window shows.
            if (v == null && view != null) {
                android.widget.TextView t = new android.widget.TextView(view.getContext());
                t.setText(mk.title);
                v = t;
            }
            infoWindowMarker = mk;
            infoWindow = v;
            // The live view is added to the map view, so its children can be touched, while the
            // real map draws the info window as an image.
            if (view != null && v != null) view.addView(v);
        }

        void hideInfoWindow() {
            if (view != null && infoWindow != null) view.removeView(infoWindow);
            infoWindowMarker = null;
            infoWindow = null;
        }

        // What a user's taps do.

        /** Taps a marker: the marker-click listener first; if it doesn't take the click, the map centres on the marker and shows its info window. */
        public void clickMarker(HostMarker mk) throws Exception {
            zzar l = (zzar) listeners.get("OnMarkerClickListener");
            if (l != null && l.zza(mk.delegate)) return;
            Move mv = new Move();
            mv.target = mk.position;
            move(mv);
            showInfoWindow(mk);
        }

        /** Taps the map where no marker is: closes the info window, then the map-click listener. */
        public void clickMap(LatLng at) throws Exception {
            hideInfoWindow();
            zzaj l = (zzaj) listeners.get("OnMapClickListener");
            if (l != null) l.onMapClick(at);
        }

        /** Drags a marker to a new position: the drag listener hears start, the move and the end. */
        public void dragMarker(HostMarker mk, LatLng to) throws Exception {
            zzat l = (zzat) listeners.get("OnMarkerDragListener");
            if (l != null) l.zzb(mk.delegate);
            mk.position = to;
            if (l != null) {
                l.zzd(mk.delegate);
                l.zzc(mk.delegate);
            }
        }

        /** Taps the info window that is shown. */
        public void clickInfoWindow() throws Exception {
            zzab l = (zzab) listeners.get("OnInfoWindowClickListener");
            if (l != null && infoWindowMarker != null) l.zze(infoWindowMarker.delegate);
        }

        public HostMarker marker(String title) {
            for (HostMarker mk : markers) if (title.equals(mk.title)) return mk;
            return null;
        }
    }

    /** A marker kept in memory. */
    public static class HostMarker implements InvocationHandler {
        static int next = 0;
        final zzt delegate = proxy(this, zzt.class);
        final HostMap map;
        public final String id = "m" + next++;
        public LatLng position;
        public String title, snippet;
        /** What the icon was made from (see zzf above); null for the default marker. */
        public Object icon;
        public Object tag;
        public boolean draggable, visible, flat;
        public float alpha, rotation, zIndex;

        HostMarker(HostMap map, MarkerOptions o) {
            this.map = map;
            position = o.getPosition();
            title = o.getTitle();
            snippet = o.getSnippet();
            icon = o.getIcon() == null ? null : ObjectWrapper.unwrap(o.getIcon().zzb());
            draggable = o.isDraggable();
            visible = o.isVisible();
            flat = o.isFlat();
            alpha = o.getAlpha();
            rotation = o.getRotation();
            zIndex = o.getZIndex();
        }

        @Override
        public Object invoke(Object p, Method m, Object[] a) throws Throwable {
            switch (m.getName()) {
                case "remove":
                    if (map.infoWindowMarker == this) map.hideInfoWindow();
                    map.markers.remove(this);
                    return null;
                case "getId": return id;
                case "setPosition": position = (LatLng) a[0]; return null;
                case "getPosition": return position;
                case "setTitle": title = (String) a[0]; return null;
                case "getTitle": return title;
                case "setSnippet": snippet = (String) a[0]; return null;
                case "getSnippet": return snippet;
                case "setDraggable": draggable = (Boolean) a[0]; return null;
                case "isDraggable": return draggable;
                case "showInfoWindow": map.showInfoWindow(this); return null;
                case "hideInfoWindow": if (map.infoWindowMarker == this) map.hideInfoWindow(); return null;
                case "isInfoWindowShown": return map.infoWindowMarker == this;
                case "setVisible": visible = (Boolean) a[0]; return null;
                case "isVisible": return visible;
                case "zzj": return a == null ? System.identityHashCode(p) : (Object) (p == a[0]);
                case "zzg": icon = ObjectWrapper.unwrap((IObjectWrapper) a[0]); return null;
                case "setFlat": flat = (Boolean) a[0]; return null;
                case "isFlat": return flat;
                case "setRotation": rotation = (Float) a[0]; return null;
                case "getRotation": return rotation;
                case "setAlpha": alpha = (Float) a[0]; return null;
                case "getAlpha": return alpha;
                case "setZIndex": zIndex = (Float) a[0]; return null;
                case "getZIndex": return zIndex;
                case "zze": tag = ObjectWrapper.unwrap((IObjectWrapper) a[0]); return null;
                case "zzk": return ObjectWrapper.wrap(tag);
            }
            Object o = objectCall(p, m, a);
            return o != null ? o : none(m);
        }
    }

    /** A polyline kept in memory. */
    public static class HostPolyline implements InvocationHandler {
        static int next = 0;
        final zzz delegate = proxy(this, zzz.class);
        final HostMap map;
        public final String id = "pl" + next++;
        public List<LatLng> points;
        public float width, zIndex;
        public int color;
        public boolean visible, geodesic, clickable;
        public Object tag;

        HostPolyline(HostMap map, PolylineOptions o) {
            this.map = map;
            points = new ArrayList<>(o.getPoints());
            width = o.getWidth();
            color = o.getColor();
            zIndex = o.getZIndex();
            visible = o.isVisible();
            geodesic = o.isGeodesic();
            clickable = o.isClickable();
        }

        @Override
        public Object invoke(Object p, Method m, Object[] a) throws Throwable {
            switch (m.getName()) {
                case "remove": map.polylines.remove(this); return null;
                case "getId": return id;
                case "setPoints": points = new ArrayList<>((List<LatLng>) a[0]); return null;
                case "getPoints": return new ArrayList<>(points);
                case "setWidth": width = (Float) a[0]; return null;
                case "getWidth": return width;
                case "setColor": color = (Integer) a[0]; return null;
                case "getColor": return color;
                case "setVisible": visible = (Boolean) a[0]; return null;
                case "isVisible": return visible;
                case "setGeodesic": geodesic = (Boolean) a[0]; return null;
                case "isGeodesic": return geodesic;
                case "setClickable": clickable = (Boolean) a[0]; return null;
                case "isClickable": return clickable;
                case "zzb": return p == a[0];
                case "zzj": return System.identityHashCode(p);
                case "zze": tag = ObjectWrapper.unwrap((IObjectWrapper) a[0]); return null;
                case "zzk": return ObjectWrapper.wrap(tag);
            }
            Object o = objectCall(p, m, a);
            return o != null ? o : none(m);
        }
    }
}
