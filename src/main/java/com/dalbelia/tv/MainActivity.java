/*
 * Hosts one grid fragment at a time in the window's content view, starting with Live TV, and swaps
 * in a new grid when one of the three menu entries is picked.
 */
package com.dalbelia.tv;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalbelia.tv.browse.LiveTvFragment;
import com.dalbelia.tv.browse.MoviesFragment;
import com.dalbelia.tv.browse.TvSeriesFragment;

/** The start: one grid at a time, Live TV first; the action bar's menu switches among the three. */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the grid already shown, so a new Live TV
        // grid is added only on a fresh start.
        if (savedInstanceState == null) show(new LiveTvFragment());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each string resource id doubles as its menu item id, which onOptionsItemSelected
        // compares against.
        menu.add(Menu.NONE, R.string.live_tv, Menu.NONE, R.string.live_tv);
        menu.add(Menu.NONE, R.string.movie, Menu.NONE, R.string.movie);
        menu.add(Menu.NONE, R.string.tv_series, Menu.NONE, R.string.tv_series);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.string.live_tv) show(new LiveTvFragment());
        else if (id == R.string.movie) show(new MoviesFragment());
        else if (id == R.string.tv_series) show(new TvSeriesFragment());
        else return super.onOptionsItemSelected(item);
        return true;
    }

    private void show(Fragment fragment) {
        // replace removes the grid currently in the content view instead of stacking another on
        // it.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
