/*
 * Adds list-style dialogs to the base dialog. For the two list style ids, onCreate inflates a
 * ListView, fills it with CollegeListAdapter over college_data and forwards item taps to the
 * listener given at construction. The base onCreate runs first, and the list layout set here is
 * the last content view. college_data must be set before the first show.
 */
package com.veltevan.dreamnauting.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.ui.activity.adapter.CollegeListAdapter;
import com.veltevan.dreamnauting.utils.ConfigUtil;

import java.util.List;

public class ListDlg extends CustomeDlg
{
    public static final int DLG_LIST_UNIV = 121;
    public static final int DLG_LIST = 122;
    
    public List<String> college_data;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    
    /**
     * No item listener is set with this constructor, and mOnClickListener is passed to the adapter
     * instead.
     */
    public ListDlg(Context context, int theme, int dlg_style_id, android.view.View.OnClickListener mOnClickListener)
    {
        super(context, theme, dlg_style_id, mOnClickListener);
    }
    
    /**
     * mOnClickListener stays null here, so the adapter receives null.
     */
    public ListDlg(Context context, int theme, int dlg_style_id, AdapterView.OnItemClickListener mOnItemClickListener)
    {
        super(context, theme, dlg_style_id);
        this.mOnItemClickListener = mOnItemClickListener;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window win = this.getWindow();
        switch (dlg_style_id)
        {
            case DLG_LIST_UNIV:
                win.setGravity(Gravity.CENTER);
                listDlg();
                break;
            case DLG_LIST:
                win.setGravity(Gravity.CENTER);
                listDlg();
                break;
        }
    }

    @Override
    public void show()
    {
        super.show();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = (int) (ConfigUtil.getScreenWidth(context) * with_x);
        if(dlg_style_id == DLG_LIST)
        {
            // The height reuses the width fraction, applied to the screen height: on a 1080 by
            // 1920 screen at 0.8 the list is 864 by 1536 px.
            params.height = (int) (ConfigUtil.getScreenHeight(context) * with_x);
        }
        this.getWindow().setAttributes(params);
    }
    
    private void listDlg()
    {
        this.setContentView(R.layout.dlg_list);
        ListView list = (ListView) findViewById(R.id.list);
        // The context must be an Activity, because the cast fails otherwise.
        CollegeListAdapter mCollegeListAdapter = new CollegeListAdapter((Activity) context, college_data, mOnClickListener);
        list.setAdapter(mCollegeListAdapter);
        list.setOnItemClickListener(mOnItemClickListener);
    }
    
}
