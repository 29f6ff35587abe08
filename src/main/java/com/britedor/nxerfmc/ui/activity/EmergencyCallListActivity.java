/*
 * Shows the entries of R.array.emergency_array under a custom title bar and returns the chosen
 * number to the caller. A tap maps the list position to a fixed number string, puts it into the
 * starting Intent under "EmergencyNum", sets RESULT_OK and finishes. The back icon finishes
 * without setting a result, so the caller gets the default RESULT_CANCELED.
 */
package com.britedor.nxerfmc.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.britedor.nxerfmc.R;

public class EmergencyCallListActivity extends BaseListActivity
{
    private String[] list;
    private ArrayAdapter<String> adapter;
    private String emergencyNumber;
    
    TextView mTitletext;
    FrameLayout mTitleIcon;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // A custom title must be requested before super.onCreate and setContentView, or the window
        // rejects the feature.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emergency_call_activity);
        setCustomTitle();
        // Stays empty for any position the switch does not cover.
        emergencyNumber = "";
        getListView().setDividerHeight(0);
        list = getResources().getStringArray(R.array.emergency_array);
        
        // Each array string is placed in the emergency_item TextView of the row layout.
        adapter = new ArrayAdapter<String>(this, R.layout.emergency_calls_list_item, R.id.emergency_item, list);
        setListAdapter(adapter);
    }
    
    public void setCustomTitle()
    {
        // Works only because FEATURE_CUSTOM_TITLE was requested first, and it runs after
        // setContentView so the title views exist.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitle);
        mTitletext = (TextView) getWindow().findViewById(R.id.title);

        mTitletext.setText(getTitle());
        mTitletext.setTextColor(getResources().getColor(R.color.color_white));
        mTitleIcon = (FrameLayout) getWindow().findViewById(R.id.fmcTitleBackbutton);
        mTitleIcon.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                EmergencyCallListActivity.this.finish();
                
            }
        });
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        // Reuses the Intent that started this screen as the result data, so any extras the caller
        // sent come back alongside EmergencyNum.
        Intent i = getIntent();
        // Positions must follow the order of the string array; for example, tapping the third row
        // (position 2) yields "118", while position 7 or higher falls to default and keeps the
        // current value, which is "" on the first tap.
        switch (position)
        {
            case 0:
                emergencyNumber = "111";
                break;
                
            case 1:
                emergencyNumber = "112";
                break;
                
            case 2:
                emergencyNumber = "118";
                break;
                
            case 3:
                emergencyNumber = "119";
                break;
                
            case 4:
                emergencyNumber = "122";
                break;
                
            case 5:
                emergencyNumber = "125";
                break;
                
            case 6:
                emergencyNumber = "127";
                break;
            
            default:
                break;
        }
        
        i.putExtra("EmergencyNum", emergencyNumber);
        
        setResult(RESULT_OK, i);
        finish();
        
    }
}
