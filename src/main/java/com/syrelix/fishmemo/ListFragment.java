/*
 * Lists the saved fishing places inside the PlacesFragment tab host and switches to an empty-state
 * layout when there are none. refreshPlaces reloads the places from FishingDataStore, stores their
 * count and applies the sort index kept in AppSettings. The options menu offers adding a place or
 * picking a sort, and the picked index is persisted so later reloads reuse it. Tapping a row opens
 * PlacesActivity for that place, launched through the parent fragment.
 */
package com.syrelix.fishmemo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.syrelix.fishmemo.adapter.PlacesAdapter2;
import com.syrelix.fishmemo.utils.AppSettings;

import java.util.List;

public class ListFragment extends Fragment implements
  PlacesAdapter2.PlaceListener
{
  private View rootView;
  private RecyclerView recyclerView;
  private PlacesAdapter2 adapter;
  private List<Places> places;
  private PlacesFragment parentTabs;
  private androidx.appcompat.app.AlertDialog sortDialog;
  /**
   * Id of the last tapped place, passed to PlacesActivity as the logUId extra.
   */
  private String selectedUid = null;
  private ViewGroup emptyView;
  private ViewGroup listLayout;
  
  public ListFragment()
  {
  }
  
  public static ListFragment newInstance(String param1)
  {
    ListFragment instance = new ListFragment();
    Bundle args = new Bundle();
    args.putString("param1", param1);
    instance.setArguments(args);
    return instance;
  }
  
  private void showSortDialog()
  {
    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
    
    builder.setNegativeButton(getString(R.string.cancel),
      new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          dialog.dismiss();
        }
      });
    
    // The index of the picked option must line up with the order of places_sort_options: 0
    // favorite, 1 name, 2 visits, 3 catches, 4 last date. An index outside that range sorts
    // nothing but is still saved.
    builder.setSingleChoiceItems(R.array.places_sort_options, AppSettings.getInstance().getPlacesSort(),
      new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          // With no adapter, nothing is sorted or saved, but the dialog still closes.
          if (adapter != null)
          {
            switch (which)
            {
              case 0:
                adapter.sortByFavorite();
                break;
              case 1:
                adapter.sortByName();
                break;
              case 2:
                adapter.sortByVisits();
                break;
              case 3:
                adapter.sortByCatches();
                break;
              case 4:
                adapter.sortByLastDate();
                break;
            }
            
            // Saving the index lets refreshPlaces apply the same order through sortBy after every
            // reload.
            AppSettings.getInstance().setPlacesSort(which);
          }
          dialog.dismiss();
        }
      });
    
    builder.setTitle(getString(R.string.sort_by));
    sortDialog = builder.create();
    sortDialog.show();
  }
  
  @Override
  public void onPlaceClick(View v, int position, String id)
  {
    selectedUid = id;
    openPlaceActivity();
  }
  
  /**
   * Needs onCreateView to have run, because it uses emptyView, listLayout and recyclerView. The
   * adapter is built once and registered with this fragment as its PlaceListener; later calls
   * assign the new list to adapter.places directly and then call sortBy.
   */
  public void refreshPlaces()
  {
    places = FishingDataStore.listFavoritePlaces();
    AppSettings.getInstance().setPlacesCount(places.size());
    // Zero places shows emptyView and hides the list; any other count does the reverse.
    if (places.size() == 0)
    {
      emptyView.setVisibility(View.VISIBLE);
      listLayout.setVisibility(View.GONE);
    }
    else
    {
      emptyView.setVisibility(View.GONE);
      listLayout.setVisibility(View.VISIBLE);
    }
    
    if (adapter == null)
    {
      adapter = new PlacesAdapter2(getActivity(),
        places);
      adapter.setListener(this);
      recyclerView.setAdapter(adapter);
    }
    else adapter.places = places;
    
    adapter.sortBy(AppSettings.getInstance().getPlacesSort());
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // Registers this fragment with the tab host as child 0. parentTabs was set in onCreateView,
    // which runs before onActivityCreated.
    parentTabs.listFragment = (ListFragment) parentTabs.getChildFragment(0);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (getArguments() != null)
    {
      getArguments().getString("param1");
    }
    
    setHasOptionsMenu(true);
  }
  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    super.onCreateOptionsMenu(menu, inflater);
    
    // Removes items already in the menu so that only this fragment's own menu is shown.
    menu.clear();
    inflater.inflate(R.menu.menu_places_list_fragment, menu);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    rootView = inflater.inflate(R.layout.fragment_places_list, container, false);
    emptyView = (ViewGroup) rootView.findViewById(R.id.places_no_entries);
    listLayout = (ViewGroup) rootView.findViewById(R.id.catches_list_layout);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.places_list);
    recyclerView.addItemDecoration(new DividerItemDecoration(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(),
      R.drawable.line_divider, null)));
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    // refreshPlaces does not use parentTabs, so calling it before parentTabs is assigned is fine.
    refreshPlaces();
    parentTabs = (PlacesFragment) getParentFragment();
    return rootView;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();
    switch (id)
    {
      case R.id.action_add_new_place:
        // Adding a place is handed to the tab host.
        parentTabs.openPlacesActivity();
        break;
      case R.id.action_sort:
        showSortDialog();
        break;
    }
    
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    AppSettings.getInstance().getPlacesCount();
  }
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    if (sortDialog != null) sortDialog.dismiss();
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
  }
  
  public void openPlaceActivity()
  {
    Intent intent = new Intent(getActivity(), PlacesActivity.class);
    intent.putExtra("logUId", selectedUid);
    intent.putExtra("requestCode", 13);
    // Started through the parent fragment with request code 13, so the result is delivered to
    // PlacesFragment rather than to this child.
    getParentFragment().startActivityForResult(intent, 13);
  }
}
