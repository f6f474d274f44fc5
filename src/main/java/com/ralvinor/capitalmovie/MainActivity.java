/*
 * Hosts the main screen: a toolbar whose home button opens a navigation drawer, and a single
 * container, R.id.fragment, that shows one content fragment at a time. onCreate wires the toolbar,
 * the drawer toggle and the drawer item listener, then shows position 0. A drawer tap goes through
 * the listener set up in setupNavigationDrawerContent, which checks the item, calls setFragment
 * with a position number and closes the drawer. setFragment maps that number to a fragment class
 * and replaces whatever the container held, except position 7, which finishes the activity.
 */
package com.ralvinor.capitalmovie;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvinor.capitalmovie.Fragments.Alertas;
import com.ralvinor.capitalmovie.Fragments.Cafeteria;
import com.ralvinor.capitalmovie.Fragments.Contacto;
import com.ralvinor.capitalmovie.Fragments.Dulceria;
import com.ralvinor.capitalmovie.Fragments.Mapa;
import com.ralvinor.capitalmovie.Fragments.Perfil;
import com.ralvinor.capitalmovie.Fragments.Redes;
import com.ralvinor.capitalmovie.Fragments.Slider;
import com.ralvinor.capitalmovie.utilerias.SessionManager;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity{

    DrawerLayout drawerLayout;
    Toolbar toolbar;
    ActionBarDrawerToggle drawerToggle;
    ActionBar actionBar;
    HashMap<String, String> user;
    SessionManager session;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        session = new SessionManager(getApplicationContext());

        user = session.getUserDetails();

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The toolbar has to become the support action bar first, because getSupportActionBar on
        // the next line returns the toolbar-backed bar only after this call.
        setSupportActionBar(toolbar);
        actionBar= getSupportActionBar();

        // Swaps the up arrow for a menu icon. With setDisplayHomeAsUpEnabled, taps on it arrive as
        // android.R.id.home, which onOptionsItemSelected handles.
        this.actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        this.actionBar.setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout)findViewById(R.id.navigation_drawer_layout);
        // Links the drawer's open and close events to the toolbar's navigation button. The two
        // string ids are accessibility descriptions for the open and closed states.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        getSupportActionBar().setHomeButtonEnabled(true);
        // syncState runs after the listener is attached so the indicator matches the drawer's
        // current open or closed state.
        drawerToggle.syncState();

        NavigationView navigationView = (NavigationView)findViewById(R.id.navigation_view);
        if(navigationView != null)
            setupNavigationDrawerContent(navigationView);


        setupNavigationDrawerContent(navigationView);
            // Runs on every onCreate, including re-creation after a configuration change, so the
            // Slider fragment replaces whatever the container held.
            setFragment(0);

    }

    /**
     * Adds no items. Returning true still lets the system show the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The home button opens the drawer from the start edge, which is the left edge in
        // left-to-right layouts. Any other item falls through to the default AppCompat handling,
        // and its result is returned.
        boolean return_val = false;
        switch (item.getItemId()){
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return_val = true;
                break;
            default:
                return_val = super.onOptionsItemSelected(item);
        }
        return return_val;
    }


    /**
     * Each handled item takes the same three steps: mark it checked, swap the content through
     * setFragment, and close the drawer. Position numbers do not follow menu order. item_perfil
     * passes 8, and item_salir passes 7, which finishes the activity instead of showing a
     * fragment.
     */
    private void setupNavigationDrawerContent(NavigationView navigationView){
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        switch (menuItem.getItemId()){
                            case R.id.item_home:
                                menuItem.setChecked(true);
                                setFragment(0);
                                drawerLayout.closeDrawer(GravityCompat.START);
                                break;
                            case R.id.item_noti:
                                menuItem.setChecked(true);
                                setFragment(1);
                                drawerLayout.closeDrawer(GravityCompat.START);
                                break;
                            case R.id.item_delceria:
                                menuItem.setChecked(true);
                                setFragment(2);
                                drawerLayout.closeDrawer(GravityCompat.START);
                                break;
                            case R.id.item_cafeteria:
                                menuItem.setChecked(true);
                                setFragment(3);
                                drawerLayout.closeDrawer(GravityCompat.START);
                                break;
                            case R.id.item_redes:
                                menuItem.setChecked(true);
                                setFragment(4);
                                drawerLayout.closeDrawer(GravityCompat.START);
                                break;
                            case R.id.item_contacto:
                                menuItem.setChecked(true);
                                setFragment(5);
                                drawerLayout.closeDrawer(GravityCompat.START);
                                break;
                            case R.id.item_ubicacion:
                                menuItem.setChecked(true);
                                setFragment(6);
                                drawerLayout.closeDrawer(GravityCompat.START);
                                break;
                            case R.id.item_perfil:
                                menuItem.setChecked(true);
                                setFragment(8);
                                drawerLayout.closeDrawer(GravityCompat.START);
                                break;
                            case R.id.item_salir:
                                menuItem.setChecked(true);
                                    setFragment(7);
                                    drawerLayout.closeDrawer(GravityCompat.START);
                                break;
                            default:
                                break;
                        }
                        // Returns true even for ids the switch does not handle, so NavigationView
                        // shows those items as selected too, although no content changes.
                        return true;
                    }
                }
        );
    }


    /**
     * Each case builds a new fragment instance and replaces the container's content in its own
     * transaction. No transaction is added to the back stack, so back leaves the activity instead
     * of returning to the previous fragment. commit schedules the change rather than applying it
     * at once. Positions outside 0 to 8 do nothing. For example, setFragment(6) puts a new Mapa
     * into R.id.fragment, while setFragment(7) calls finish and leaves the container as it is.
     */
    public void setFragment(int position){
        switch (position){
            case 0:
                FragmentManager fragmentManager= getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Slider fragment = new Slider();
                fragmentTransaction.replace(R.id.fragment, fragment);
                fragmentTransaction.commit();
                break;
            case 1:
                FragmentManager fragmentManager1= getSupportFragmentManager();
                FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
                Alertas fragmentNoti = new Alertas();
                fragmentTransaction1.replace(R.id.fragment, fragmentNoti);
                fragmentTransaction1.commit();
                break;
            case 2:
                FragmentManager fragmentManager2= getSupportFragmentManager();
                FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
                Dulceria fragmentDulceria = new Dulceria();
                fragmentTransaction2.replace(R.id.fragment, fragmentDulceria);
                fragmentTransaction2.commit();
                break;
            case 3:
                FragmentManager fragmentManager3= getSupportFragmentManager();
                FragmentTransaction fragmentTransaction3 = fragmentManager3.beginTransaction();
                Cafeteria fragmentCafeteria = new Cafeteria();
                fragmentTransaction3.replace(R.id.fragment, fragmentCafeteria);
                fragmentTransaction3.commit();
                break;
            case 4:
                FragmentManager fragmentManager4= getSupportFragmentManager();
                FragmentTransaction fragmentTransaction4 = fragmentManager4.beginTransaction();
                Redes redes = new Redes();
                fragmentTransaction4.replace(R.id.fragment, redes);
                fragmentTransaction4.commit();
                break;
                case 5:
                FragmentManager fragmentManager5= getSupportFragmentManager();
                FragmentTransaction fragmentTransaction5 = fragmentManager5.beginTransaction();
                Contacto misContacto = new Contacto();
                fragmentTransaction5.replace(R.id.fragment, misContacto);
            fragmentTransaction5.commit();
                break;
            case 6:
                FragmentManager fragmentManager6= getSupportFragmentManager();
                FragmentTransaction fragmentTransaction6 = fragmentManager6.beginTransaction();
                Mapa mapa = new Mapa();
                fragmentTransaction6.replace(R.id.fragment, mapa);
                fragmentTransaction6.commit();
                break;
            // Position 7 closes this activity rather than swapping content. It is reached only
            // from item_salir.
            case 7:
                finish();
                break;
            case 8:
                FragmentManager fragmentManager7= getSupportFragmentManager();
                FragmentTransaction fragmentTransaction7 = fragmentManager7.beginTransaction();
                Perfil perfil = new Perfil();
                fragmentTransaction7.replace(R.id.fragment, perfil);
                fragmentTransaction7.commit();
                break;
                default:
                break;
        }

    }


}
