/*
 * Binds one share entry to a grid cell: initView finds the icon and label views in the inflated
 * item, and setData writes the entry's name and picks an icon drawable from its type.
 */
package com.jaltano.bnsmallsdk.share;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BnListViewHolder;
import com.jaltano.bnsmallsdk.share.entity.ShareViewEntity;
import com.jaltano.bnsmallsdk.utils.UIManager;

public class BnShareViewHolder extends BnListViewHolder<ShareViewEntity> {

    private ImageView icon;
    private TextView name;
    public BnShareViewHolder(final Context context, int res, ViewGroup group) {
        super(context, res, group);
    }

    @Override
    public void initView() {
        icon=itemView.findViewById(UIManager.getID(context,BnR.id.bn_iv));
        name=itemView.findViewById(UIManager.getID(context,BnR.id.bn_tv));

    }

    @Override
    public void setData(ShareViewEntity entity) {

        name.setText(entity.name);

        // Types 0 to 3 match the codes BnShareSdk.share accepts; any other type sets no image, so
        // the icon view keeps whatever it already shows.
        if(entity.type==0){
            icon.setImageResource(UIManager.getDrawable(context,BnR.drawable.bn_share_wx));
        }else if(entity.type==1){
            icon.setImageResource(UIManager.getDrawable(context,BnR.drawable.bn_share_pyq));
        }else if(entity.type==2){
            icon.setImageResource(UIManager.getDrawable(context,BnR.drawable.bn_share_qq));
        }else if(entity.type==3){
            icon.setImageResource(UIManager.getDrawable(context,BnR.drawable.bn_share_qzone));
        }
    }
}
