/*
 * Asks for read and write access to external storage when created, and sets the layout only in
 * onPermissionsGranted, so the screen has no pager until the grant arrives. The pager adapter
 * builds a PicturesFragment at position 0, a VideosFragment at 1 and an AllFragment at every other
 * position, and takes each page's title from a fixed array in the same order. AllFragment reads
 * the static lists that the other two fragments' loaddata fill, so each loaddata call has to come
 * before its list is copied.
 */
package com.lorbelia.statussaver;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Launcher screen. Asks for the storage permissions, then shows the Pictures, Videos and All
 * pages. A refusal closes it, as RuntimePermissionsActivity does.
 */
public class MainActivity extends RuntimePermissionsActivity {

    private static final int REQUEST_PERMISSIONS = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestAppPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                R.string.runtime_permissions_txt, REQUEST_PERMISSIONS);
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // The layout is set here and not in onCreate, so findViewById(R.id.viewpager) returns null
        // until the grant, as MainActivityTest checks.
        setContentView(R.layout.activity_main);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new PicturesFragment();
                }
                if (position == 1) {
                    return new VideosFragment();
                }
                return new AllFragment();
            }

            @Override
            public int getCount() {
                // This count must stay equal to the length of the titles array below, or a page
                // title lookup at position 3 or higher would throw ArrayIndexOutOfBoundsException.
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return new String[]{"Pictures", "Videos", "All"}[position];
            }
        });
    }

    /**
     * Every status in one column of CustomGrid cells: the pictures, then the videos, as the two
     * fragments' loaddata find them.
     */
    public static class AllFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ArrayList<String> paths = new ArrayList<>();
            // loaddata fills a static list, so any new instance can do it; the list is read right
            // after. With 2 pictures and 1 video, the grid gets 3 cells and the video is last.
            new PicturesFragment().loaddata();
            paths.addAll(PicturesFragment.picturesArrayList);
            new VideosFragment().loaddata();
            paths.addAll(VideosFragment.videosArrayList);

            GridView gridView = new GridView(getActivity());
            gridView.setNumColumns(1);
            gridView.setAdapter(new CustomGrid(getActivity(), paths));
            return gridView;
        }
    }
}
