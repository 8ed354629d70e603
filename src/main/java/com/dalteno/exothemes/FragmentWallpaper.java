/*
 * Shows twelve wallpaper thumbnails and, when one is tapped, passes the matching drawable resource
 * id to the hosting activity. onCreateView inflates the layout, caches the host as ActivityMain,
 * and attaches one click listener per thumbnail. Every listener goes through the private
 * setWallpaper helper, which drops the request when no host was cached.
 */
package com.dalteno.exothemes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public class FragmentWallpaper extends Fragment {

    /**
     * Set once in onCreateView and read by every click listener; the cast requires the host
     * activity to be an ActivityMain, otherwise it throws ClassCastException.
     */
    ActivityMain activityMain;

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        // getActivity() returns null if the fragment is not attached, and that null is what the
        // helper below checks for.
        activityMain = ((ActivityMain) getActivity());

        ((ImageView) view.findViewById(R.id.imageViewWallpaper01)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each thumbnail id is wired to exactly one drawable here, so changing what a
                // thumbnail applies means editing its listener, not the layout.
                setWallpaper(R.drawable.wallpaper_bokeh);
            }
        });

        ((ImageView) view.findViewById(R.id.imageViewWallpaper02)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaper(R.drawable.wallpaper_space);
            }
        });

        ((ImageView) view.findViewById(R.id.imageViewWallpaper03)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaper(R.drawable.wallpaper_grass);
            }
        });

        ((ImageView) view.findViewById(R.id.imageViewWallpaper04)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaper(R.drawable.wallpaper_cafe);
            }
        });

        ((ImageView) view.findViewById(R.id.imageViewWallpaper05)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaper(R.drawable.wallpaper_coffee_beans);
            }
        });

        ((ImageView) view.findViewById(R.id.imageViewWallpaper06)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaper(R.drawable.wallpaper_headphone);
            }
        });

        ((ImageView) view.findViewById(R.id.imageViewWallpaper07)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaper(R.drawable.wallpaper_hearts);
            }
        });

        ((ImageView) view.findViewById(R.id.imageViewWallpaper08)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaper(R.drawable.wallpaper_hexagons2);
            }
        });

        ((ImageView) view.findViewById(R.id.imageViewWallpaper09)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaper(R.drawable.wallpaper_ice);
            }
        });

        ((ImageView) view.findViewById(R.id.imageViewWallpaper10)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaper(R.drawable.wallpaper_hexagons);
            }
        });

        ((ImageView) view.findViewById(R.id.imageViewWallpaper11)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaper(R.drawable.wallpaper_hearts2);
            }
        });

        ((ImageView) view.findViewById(R.id.imageViewWallpaper12)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaper(R.drawable.wallpaper_mic);
            }
        });

        // Every listener is attached before the view is returned, so thumbnails respond as soon as
        // they are shown.
        return view;
    }

    /**
     * Forwards to the activity only when one was captured; otherwise the tap does nothing.
     */
    private void setWallpaper(int drawable) {
        if (activityMain != null)
            activityMain.setWallpaper(drawable);
    }
}
