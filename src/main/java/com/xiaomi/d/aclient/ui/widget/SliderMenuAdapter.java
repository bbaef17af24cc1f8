/*
 * Backs a pinned-section list for a slide menu. parseDatas flattens plugin groups into one list in
 * which each group's header row comes before its plugin rows, and the adapter draws headers and
 * plugin rows with two layouts. isItemViewTypePinned reports header rows as the pinned type. The
 * selected position lives in a static field, so every instance shares it. All plugin rows but the
 * selected one are dimmed, and setSelectedPosition redraws the list.
 */
package com.xiaomi.d.aclient.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.lib.ui.widget.PinnedSectionListView;
import com.xiaomi.d.aclient.lib.utils.ImageLoaderManager;
import com.xiaomi.d.aclient.plugins.entity.PluginEntity;
import com.xiaomi.d.aclient.plugins.entity.PluginGroupEntity;

import java.util.ArrayList;
import java.util.List;

public class SliderMenuAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{
    private List<MenuItem> vDatas;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * -1 matches no row, so nothing is highlighted; being static, it is shared by every adapter
     * and kept after any one adapter is gone.
     */
    private static int mSelectedPosition = -1;
  
    
    
    /**
     * Example: group A with two plugins and group B with one give A header, A1, A2, B header, B1,
     * which is five items, and positions count the headers too. Plugin rows keep their group's
     * title, and header rows have a null entity.
     */
    public  static ArrayList<MenuItem> parseDatas(ArrayList<PluginGroupEntity> vGroupPlugins){
        
        ArrayList<MenuItem> vMenus = new ArrayList<MenuItem>();
        for(int i=0 ; i<vGroupPlugins.size(); i++ ){
            PluginGroupEntity pEntity = vGroupPlugins.get(i);
            
            String title = pEntity.getTitle();
            
            vMenus.add(new MenuItem(title, null, MenuItem.SECTION));
            
            for(int j=0; j<pEntity.getData().size();j++){
                // The cast expects every element of the group's data to be a PluginEntity.
                vMenus.add(new MenuItem(title, (PluginEntity) pEntity.getData().get(j), MenuItem.ITEM));
            }
            
        }
        return vMenus;
    }
   
    public SliderMenuAdapter(Context context, ArrayList<MenuItem> pData){
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext); 
        vDatas = pData;
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem curItem = getItem(position);
        if(curItem != null){
            if (convertView == null) {
                // A recycled view is reused as is; ListView hands back only views of the same
                // type, because getViewTypeCount and getItemViewType are overridden.
                if(getItemViewType(position) == MenuItem.SECTION){
                    convertView = mLayoutInflater.inflate(R.layout.listitem_slidermenu_header, null);
                }else{
                    convertView = mLayoutInflater.inflate(R.layout.listitem_slidermenu, null);
                }
            }
            
            if(getItemViewType(position) == MenuItem.SECTION){//group title
                TextView txtGroupTitle = (TextView) convertView.findViewById(R.id.ACPluginRoot_listitem_title);
                txtGroupTitle.setText(curItem.groupTitle);
            }
            else{//entity Data
                TextView txtTitle = (TextView) convertView.findViewById(R.id.ACPluginRoot_listItem_Txt);
                txtTitle.setText(curItem.item.getTitle());
                NetworkImageView img = (NetworkImageView) convertView.findViewById(R.id.ACPluginRoot_ListItem_Icon);
                if(URLUtil.isHttpUrl(curItem.item.getIcon()) || URLUtil.isHttpsUrl(curItem.item.getIcon()))
                img.setImageUrl(curItem.item.getIcon(), ImageLoaderManager.getInstance().getImageLoader());
                else // a reused row drops the icon it showed before
                img.setImageUrl(null, ImageLoaderManager.getInstance().getImageLoader());
                // selected item fully opaque, the others dimmed to 60%
                if(position == mSelectedPosition){
                    img.setAlpha(255);
                    txtTitle.setAlpha(1.0f);
                }
                else{
                    // 153 of 255 is 0.6, so the icon and the title are dimmed by the same amount.
                    img.setAlpha(153);
                    txtTitle.setAlpha(0.6f);
                }
            }
        }
        return convertView;
    }
    
    @Override
    public int getViewTypeCount(){
        // The two types, ITEM 0 and SECTION 1, fall in the range 0 to count-1 that ListView
        // requires for view types.
        return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType;
    }
    
    @Override
    public int getCount() {
        return vDatas.size();
    }
    
    @Override
    public MenuItem getItem(int position) {
        return vDatas.get(position);

    }
    
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }
    
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == MenuItem.SECTION;
    }
    
    /**
     * Sets the position for all adapters, then redraws so each row's alpha is computed again.
     */
    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
    
    public int getSelectedPosition() {
        return mSelectedPosition;
    }
    
    /**
     * One flat row: a header has viewType SECTION and a null item, and a plugin row has ITEM and
     * its entity; groupTitle is set for both.
     */
    public static class MenuItem{
        public final static int ITEM = 0;
        public final static int SECTION = 1;
        String groupTitle;
        PluginEntity item;
        int viewType;
        public MenuItem (String groupTitle , PluginEntity item , int viewType){
            this.groupTitle = groupTitle;
            this.item = item;
            this.viewType = viewType;
        }
       
        
        public String getGroupTitle() {
            return groupTitle;
        }
        public void setGroupTitle(String groupTitle) {
            this.groupTitle = groupTitle;
        }
        public PluginEntity getItem() {
            return item;
        }
        public void setItem(PluginEntity item) {
            this.item = item;
        }
        public int getViewType() {
            return viewType;
        }
        public void setViewType(int viewType) {
            this.viewType = viewType;
        }
    }
}
