/*
 * Grid adapter for the share dialog. It keeps BnListAdapter's list handling and only supplies the
 * cell holder, which is inflated from the bn_item_share layout resolved through UIManager, for
 * each entry in the list it is given.
 */
package com.jaltano.bnsmallsdk.share;

import android.content.Context;
import android.view.ViewGroup;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BnListAdapter;
import com.jaltano.bnsmallsdk.share.entity.ShareViewEntity;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.List;

public class BnShareViewAdapter extends BnListAdapter<ShareViewEntity,BnShareViewHolder> {

    public BnShareViewAdapter(Context context) {
        super(context);
    }

    public BnShareViewAdapter(Context context, List<ShareViewEntity> datas) {
        super(context, datas);
    }

    public BnShareViewAdapter(Context context, List<ShareViewEntity> datas, ViewGroup group) {
        super(context, datas, group);
    }

    @Override
    protected BnShareViewHolder onCreateViewHodel() {
        return new BnShareViewHolder(context,UIManager.getLayout(context, BnR.layout.bn_item_share),group);
    }
}
