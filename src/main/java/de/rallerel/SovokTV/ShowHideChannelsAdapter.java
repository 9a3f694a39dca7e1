/*
 * Backs an expandable list in which channels are grouped by their group name and each row carries
 * a checkbox for hiding that channel. Callers fill it through addItem, which keeps the groups list
 * and the children list aligned by index and records one color per group. The list widget then
 * pulls rows through the getters and view builders. Ticking or clearing a checkbox flips the
 * channel's hidden flag and sends the matching show or hide request through the SovokTvAPI
 * singleton.
 */
package de.rallerel.SovokTV;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowHideChannelsAdapter extends BaseExpandableListAdapter {

    /**
     * Stores the caller's lists by reference, so later addItem and Clear calls change those same
     * list objects; the color map is always created fresh.
     */
    public ShowHideChannelsAdapter(Context context, ArrayList<String> groups, ArrayList<ArrayList<SovokTvChannel>> children) {

        this.context = context;
        this.groups = groups;
        this.children = children;
        group_colors = new HashMap<String, Integer>();
    }

    public void Clear(){
        groups.clear();
        children.clear();
        group_colors.clear();
    }
    
    /**
     * Appends the group name the first time it is seen, so groups keep first-seen order. The new
     * group's index equals the current children size, so adding one empty list keeps
     * children.get(index) valid: with groups [A] and children [[a1]], a channel in group B gives
     * index 1, size 1 < 2, and a second list is added. A later channel's color overwrites the
     * stored color of its group.
     */
    public void addItem(SovokTvChannel item) {

        if (!groups.contains(item.GetGroup()))
            groups.add(item.GetGroup());

        group_colors.put(item.GetGroup(), item.GetColor());

        int index = groups.indexOf(item.GetGroup());

        if (children.size() < (index + 1)) {

            children.add(new ArrayList<SovokTvChannel>());
        }

        children.get(index).add(item);
        
        Log.v("addItem", String.format("group %s, channel %s", item.GetGroup(), item.GetName()));
    }

    public Object getChild(int groupPosition, int childPosition) {

        return children.get(groupPosition).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        SovokTvChannel  channel = (SovokTvChannel)getChild(groupPosition, childPosition);

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.channel_simple_item, null);

        }

        if(channel != null) {

            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            ImageDownloader imageDownloader = ImageDownloader.getInstance();
            imageDownloader.download(channel.GetIconPath(), icon);
            
            TextView tv = (TextView) convertView.findViewById(R.id.channel);
            tv.setText(channel.GetName());
            
            // The checkbox shows checked for a hidden channel. Because rows are recycled, the
            // channel is stored on the checkbox on every bind, and the click handler reads it back
            // from the view instead of capturing the local variable, so a click acts on the
            // channel the row currently shows.
            final ChannelCheckBox cb = (ChannelCheckBox)convertView.findViewById(R.id.CheckBox);
            cb.setChecked(channel.IsHidden());
            cb.SetChannel(channel);
            cb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ChannelCheckBox cb = (ChannelCheckBox)v;
                    UpdateChannel(cb.GetChannel(), cb.isChecked());

                }
                
            });
            
            
        }

        return convertView;
    }

    public int getChildrenCount(int groupPosition) {

        Log.v("getChildrenCount", String.format("%d", children.get(groupPosition).size()));
        return children.get(groupPosition).size();

    }

    public Object getGroup(int groupPosition) {

        Log.v("getGroup", String.format("%s", groups.get(groupPosition)));
        return groups.get(groupPosition);
    }

    public int getGroupCount() {

        return groups.size();
    }

    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        String group = (String) getGroup(groupPosition);

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.channel_group_simple, null);
        }
                
        // Only groups with a recorded color get a background, and that one color fills all four
        // gradient entries.
        if (group_colors.get(group) != null) {
        	
        	int nColor = group_colors.get(group);
        	
        	GradientEx gradient = new GradientEx(new int[] {nColor, nColor, nColor, nColor}, 0).SetTransparency(95);
            
            convertView.setBackgroundDrawable(gradient);         
        }
        
        TextView tv = (TextView) convertView.findViewById(R.id.group_name);
        tv.setText(group);

        ImageView image = (ImageView) convertView.findViewById(R.id.expand);

        if (isExpanded)
            image.setBackgroundResource(R.drawable.btn_browser2);
        else
            image.setBackgroundResource(R.drawable.btn_browser);

                
        return convertView;
    }

    public boolean hasStableIds() {

        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }
    
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * The checkbox state means hidden, so the API receives its inverse as the show flag: ticking
     * sets hidden to true and sends false. The local flag is updated before the request goes out.
     */
    private void UpdateChannel(SovokTvChannel channel, boolean bSet) {
        
        channel.SetHidden(bSet);
        SovokTvAPI.getInstance().ShowHideChannel(channel.GetID(), !bSet);

    }

    private Context                                 context;
    private ArrayList<String>                       groups;
    private ArrayList<ArrayList<SovokTvChannel>>    children;
    private HashMap<String, Integer>                group_colors;
}
