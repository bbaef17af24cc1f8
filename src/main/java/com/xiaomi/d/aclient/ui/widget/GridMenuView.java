/*
 * Builds a grid menu view from a list of plugin entries and sends taps back through an
 * OnClickMenuItem callback. getMenuView inflates the layout and passes the list to getPlugins.
 * getPlugins takes the first entry whose desc is "head" out of the list and pads the rest to full
 * rows. If a head entry was found, getHeadView turns it into a clickable header. GridAdapter then
 * binds each remaining entry's icon, title and background. The head entry lives in the shared
 * headPlugin field, so getPlugins must run before the header check.
 */
package com.xiaomi.d.aclient.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.plugins.entity.PluginEntity;
import com.xiaomi.d.aclient.lib.ui.widget.GridViewWithHeaderAndFooter;
import com.xiaomi.d.aclient.lib.utils.ImageLoaderManager;
import com.xiaomi.d.aclient.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GridMenuView {

	/**
	 * Row size used to pad the item list, so the entry count always ends up a multiple of this
	 * value.
	 */
	public static final int COUNT_LINE = 4;

	private GridViewWithHeaderAndFooter gridView;

	Context mContext;

	OnClickMenuItem onClickMenuItem;

	/**
	 * Set only by getPlugins and never cleared, so calling getMenuView again on the same instance
	 * keeps the earlier head entry even if the new list has none.
	 */
	PluginEntity headPlugin = null;

	public View getMenuView(Context context, String title, ArrayList<PluginEntity> vMenus, OnClickMenuItem onClickItem) {
        mContext = context;
        onClickMenuItem = onClickItem;
        
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.view_gridmenu, null);
        
        gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.ViewGrmdMenu_GridMenu);
        // getPlugins runs here, before the header check below, because it is what fills
        // headPlugin.
        final GridAdapter adapter = new GridAdapter(context, R.layout.griditem_root, getPlugins(vMenus));
        
        if(headPlugin != null){
        	gridView.addHeaderView(getHeadView(layoutInflater,headPlugin));
        	gridView.addFooterView(new View(context));
        }
        
        gridView.setAdapter(adapter);
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (onClickMenuItem != null) {
                	// The item handed to the callback can be one of the blank padding entries that
                	// getPlugins added.
                	onClickMenuItem.onClickItem(adapter.getItem(position));
                }
            }
        });
        
        return view;
    }
	
	/**
	 * Changes and returns the caller's own list rather than a new one. For example, 10 entries
	 * including a head leaves 9; 9 % 4 = 1, so 3 blank entries are added, giving 12.
	 */
	private ArrayList<PluginEntity> getPlugins(ArrayList<PluginEntity> vMenus) {
		
		// Pull out the entry marked "head"; it is shown as the grid header
		for(int i=0;i< vMenus.size();i++){
			String desc = vMenus.get(i).getDesc();
			if(desc != null && desc.equals("head")){
				headPlugin = vMenus.get(i);
				// Breaking right after the remove means only the first "head" entry is taken, and
				// the loop never reads indices that shifted after the removal.
				vMenus.remove(i);
				break;
			}
		}
		
		// Pad with empty entries so the last row is full
		int fillNum = vMenus.size() % COUNT_LINE;
		// A remainder of 0, including an empty list, leaves fillNum at 0, so no padding is added.
		if(fillNum != 0){
			fillNum = COUNT_LINE - fillNum;
		}
		for(int i =0 ;i < fillNum;i++){
			PluginEntity menuItem = new PluginEntity();
			vMenus.add(menuItem);
		}
		return vMenus;
	}
	
	private View getHeadView(LayoutInflater layoutInflater,PluginEntity headPlugin){
		View view = layoutInflater.inflate(R.layout.activity_home_header, null);
		LinearLayout headLayout = (LinearLayout) view.findViewById(R.id.ViewGrmdMenu_head_layout);
		NetworkImageView img = (NetworkImageView) view.findViewById(R.id.ViewGrmdMenu_GridMenu_head_img);
		img.setImageUrl(headPlugin.getIcon(), ImageLoaderManager.getInstance().getImageLoaderDisk());
		headLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickMenuItem != null) {
					onClickMenuItem.onClickItem(headPlugin);
				}
			}
		});
		return view;
	}
	
    class GridAdapter extends ArrayAdapter<PluginEntity> {

        Context mContext;
        LayoutInflater layoutInflater;
        int resId;

        public GridAdapter(Context context, int resource, List<PluginEntity> objects) {
            super(context, resource, objects);
            mContext = context;
            layoutInflater = LayoutInflater.from(mContext);
            resId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PluginEntity item = getItem(position);
            // For a null item the view is returned unchanged, which may be null if nothing was
            // recycled.
            if (item != null) {
            	
            	if (convertView == null) {
            		// Always inflates griditem_root; the stored resId is not used here.
            		convertView = layoutInflater.inflate(R.layout.griditem_root, null);
				}
            	
            	TextView txtName = (TextView) convertView.findViewById(R.id.GridItem_Root_Txt);
            	NetworkImageView img = (NetworkImageView) convertView.findViewById(R.id.GridItem_Root_Image);
        		img.setImageUrl(item.getIcon(), ImageLoaderManager.getInstance().getImageLoaderDisk());
            	txtName.setText(item.getTitle());
            	View btn =  convertView.findViewById(R.id.GridItem_Root_Btn);
            	
            	// Entries with a plugin id get the line-button background, and entries without one
            	// get the plain grid background.
            	if(!StringUtils.isEmpty(item.getPlugin_id())){
            		btn.setBackgroundResource(R.drawable.griditem_line_btn);
            	}else{
            		btn.setBackgroundResource(R.drawable.main_grid);
            	}
            }
            return convertView;
        }

    }
    
    /**
     * A text-only variant of GridAdapter that shows a plain image and uses the title, not the
     * plugin id, to decide how the cell looks.
     */
    class GridAdapterSpecial extends ArrayAdapter<PluginEntity> {

        Context mContext;
        LayoutInflater layoutInflater;
        int resId;

        public GridAdapterSpecial(Context context, int resource, List<PluginEntity> objects) {
            super(context, resource, objects);
            mContext = context;
            layoutInflater = LayoutInflater.from(mContext);
            resId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PluginEntity item = getItem(position);
            if (item != null) {
            	
            	if (convertView == null) {
            		convertView = layoutInflater.inflate(R.layout.griditem_root_special, null);
				}
            	
            	TextView txtName = (TextView) convertView.findViewById(R.id.GridItem_RootSpecial_Txt);
            	ImageView img = (ImageView) convertView.findViewById(R.id.GridItem_RootSpecial_Image);
            	
            	txtName.setText(item.getTitle());
            	
            	// INVISIBLE rather than GONE keeps the image's space, so cells with and without a
            	// title keep the same layout.
            	if(StringUtils.isEmpty(item.getTitle())){
            		img.setVisibility(View.INVISIBLE);
            	}else{
            		img.setVisibility(View.VISIBLE);
            	}
            }
            return convertView;
        }

    }

    /**
     * Receives selections from both the grid cells and the header view.
     */
    public interface OnClickMenuItem {

        void onClickItem(PluginEntity item);
    }
}
