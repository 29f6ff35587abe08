/*
 * Lists audio recordings found under the Sounds folder of external storage, plays one in an
 * external app when tapped, and lets the user check several and delete them. One list, m_alDatas,
 * is shared by the adapter, the click handlers and the delete code, and it is refilled in place so
 * the adapter keeps seeing it. A single flag, m_bDeleteMode, switches the title's right button
 * between entering delete mode and deleting, and decides whether rows show check boxes. Changes to
 * the list or the flag are followed by updateListLayout so the rows and the button redraw.
 */
package com.britedor.nxerfmc.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.ui.data.RecordData;
import com.britedor.nxerfmc.util.ExDialog;
import com.britedor.nxerfmc.util.NLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordFileActivity extends BaseActivity {

  
    /**
     * Backing list for RecordAdapter; it is cleared and refilled rather than replaced, because the
     * adapter holds this same reference.
     */
    private ArrayList<RecordData> m_alDatas = new ArrayList<RecordData>();
    /**
     * True while check boxes are shown and the title button reads "complete".
     */
    private boolean m_bDeleteMode = false;
    private RecordAdapter mAdapter;

    private String RECORD_DIR_PATH;

    @Override
    protected void onCreate(final Bundle _oSavedInstanceState) {
        super.onCreate(_oSavedInstanceState);
        setContentView(R.layout.recording_file_activity);

        // Built here, before getRecordingData reads it.
        RECORD_DIR_PATH = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath()))
                .append("/Sounds/").toString();
        // The adapter is created before any data loads; updateListLayout then notifies it of the
        // loaded rows.
        initializeLayout();
        getRecordingData();
        updateListLayout();

    }

    @Override
    public void onBackPressed() {
        // In delete mode Back only leaves the mode. Check marks stay on the items until
        // changeDeleteMode clears them the next time.
        if (m_bDeleteMode) {
            final TextView oDeleteText = (TextView) findViewById(R.id.fmcTitleTextButton2Text);
            oDeleteText.setText(R.string.delete);
            m_bDeleteMode = !m_bDeleteMode;
            updateListLayout();
        } else {
            super.onBackPressed();
        }
    }

 

    /* ============================================================================================
     * Layout
     *  initializeLayout
     *  initializeListLayout
     *  updateListLayout
     * ============================================================================================ */
    private void initializeLayout() {
        final TextView oTitleText = (TextView) findViewById(R.id.fmcTitleText);
        oTitleText.setText(R.string.record_voice);

        final View oSaveButton = findViewById(R.id.fmcTitleTextButton1Text);
        oSaveButton.setVisibility(View.GONE);

        final TextView oDeleteText = (TextView) findViewById(R.id.fmcTitleTextButton2Text);
        oDeleteText.setText(R.string.delete);

        initializeListLayout();
    }

    /**
     * Rebuilds m_alDatas from the directory listing, keeping only files whose name contains the
     * app-name string. listFiles returns null when the folder is missing or unreadable, which
     * yields an empty list. New items start unchecked.
     */
    private void getRecordingData(){

        File directory = new File(RECORD_DIR_PATH);
        File[] files = directory.listFiles();

        if(m_alDatas.size() > 0) {
            m_alDatas.clear();
        }

        if(files != null) {
            for (int i = 0; i < files.length; i++) {
                final File file = files[i];
                String fileName = file.getName();

                if(fileName.contains(getString(R.string.fmcclient_app_name))) {

                    RecordData data = new RecordData();
                    data.mTitle = fileName;
                    data.mPath = file.getAbsolutePath();
                    data.isChecked = false;
                    m_alDatas.add(data);
                }
            }
        }
    }

    private void initializeListLayout() {
        final ListView oListview = (ListView) findViewById(R.id.listview);
        oListview.setDividerHeight(0); // Divider 안생기게 height setting

        // ListView shows this view whenever the adapter has no rows; its text is set in
        // updateListLayout.
        oListview.setEmptyView(findViewById(android.R.id.empty));

        mAdapter = new RecordAdapter(this,R.layout.list_item_audio, m_alDatas);

        oListview.setAdapter(mAdapter);
        oListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> _oParent, View _oView, int _iPosition, long _oId) {
                try{
                    // The position indexes m_alDatas directly, because the adapter shows that list
                    // in order.
                    String  path  = m_alDatas.get(_iPosition).mPath;

                    Intent intent =	new Intent();

                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    File file = new File(path);
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, "audio/*");
                    // Any failure, such as no app being able to open the file, is logged and shown
                    // as a toast.
                    startActivity(intent);

                }	catch (Exception e) {
                    NLog.e(e);
                    Toast.makeText(RecordFileActivity.this, R.string.dialog_error_play_recordfile, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The delete button appears only when there is at least one recording; with none it is hidden
     * and the empty view gets its message.
     */
    private void updateListLayout() {
        if(mAdapter!=null) {
            mAdapter.notifyDataSetChanged();
        }
        
        final View oDeleteButton = findViewById(R.id.fmcTitleTextButton2Text);
        if (m_alDatas.size() > 0) {
            oDeleteButton.setVisibility(View.VISIBLE);
        }
        else {
        	oDeleteButton.setVisibility(View.GONE);
        	((TextView) findViewById(android.R.id.empty)).setText(R.string.empty_record_file);
        }
    }

    public void onTitleButtonClicked(final View _oView) {
        switch (_oView.getId()) {
            case R.id.fmcTitleBackbutton:
                onBackPressed();
                break;

            // The same button enters delete mode and, when already in it, deletes the checked
            // items. Execution then falls through to default, which does nothing.
            case R.id.fmcTitleTextButton2:
	        	if (m_bDeleteMode) {
		            deleteItems();
	        	} else {
	        		changeDeleteMode();
	        	}

        	default:
        		break;
        		
        }
    }
    
    /**
     * Clears any checks left over from an earlier session so that entering delete mode starts with
     * nothing selected, then relabels the button and sets the flag.
     */
    private void changeDeleteMode() {
    	for(int i = 0; i < m_alDatas.size(); i++) {
        	RecordData data = m_alDatas.get(i);
    	    
        	if(data.isChecked){
                data.isChecked = false;
                m_alDatas.set(i, data);
    	    }
    	}
    	
    	final TextView oDeleteText = (TextView) findViewById(R.id.fmcTitleTextButton2Text);
        oDeleteText.setText(R.string.complete);
        m_bDeleteMode = !m_bDeleteMode;
        updateListLayout();
    }

    /* ============================================================================================
     * Delete
     * ============================================================================================ */
    private void deleteItems() {

        final int iCheckedItemCount = getCheckedItemCount();

        // Pressing the button with nothing checked just leaves delete mode, without a dialog.
        if(iCheckedItemCount == 0){
        	final TextView oDeleteText = (TextView) findViewById(R.id.fmcTitleTextButton2Text);
            oDeleteText.setText(R.string.delete);
            m_bDeleteMode = !m_bDeleteMode;
            updateListLayout();
        	return;
        }
        
        final ExDialog oDeleteConfirmDialog = new ExDialog(this);
        oDeleteConfirmDialog.setTitle(R.string.dialog_title_inform);
        
        try{

            // With one checked item the message names its file; for example the path
            // /x/Sounds/a.m4a gives a.m4a. Several checked items show the count with a unit suffix
            // instead.
            if(iCheckedItemCount == 1){
                for(int i = 0; i < m_alDatas.size(); i++){
                    RecordData data = m_alDatas.get(i);

                    if(data.isChecked){
                        String name = data.mPath.substring(data.mPath.lastIndexOf("/")+1 );
                        oDeleteConfirmDialog.setMessage(String.format(getString(R.string.dialog_msg_delete_record_file), name));
                        break;
                    }
                }
            } else {
                oDeleteConfirmDialog.setMessage(String.format(getString(R.string.dialog_msg_delete_record_file), iCheckedItemCount + "개"));
            }
        } catch (Exception e) {
            NLog.e(e);
            // Falls back to a generic message if building the formatted one throws.
            oDeleteConfirmDialog.setMessage(R.string.dialog_delete_record_file);
        }



        oDeleteConfirmDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface _oDialog, final int _iWhich) {

                // The return value of delete is not checked; the reload below reflects whatever
                // files actually remain.
                for(int i = 0; i < m_alDatas.size(); i++){
                    RecordData data = m_alDatas.get(i);

                    if(data.isChecked){
                        final File file = new File(data.mPath);
                        file.delete();
                    }
                }

                final TextView oDeleteText = (TextView) findViewById(R.id.fmcTitleTextButton2Text);
                oDeleteText.setText(R.string.delete);

                // Refilling from disk also drops every check mark, since new items start
                // unchecked.
                getRecordingData();

                m_bDeleteMode = !m_bDeleteMode;
                updateListLayout();
            }
        });
        
        // Cancel only closes the dialog; delete mode and the checks remain.
        oDeleteConfirmDialog.setNegativeButton(R.string.cancel, null);
        oDeleteConfirmDialog.show();
    }

    /**
     * Counts the checked items; an empty list yields zero.
     */
    private int getCheckedItemCount() {
        int count = 0;

        if (m_alDatas != null && m_alDatas.size() > 0) {
            for (int i = 0; i < m_alDatas.size(); i++) {
                RecordData data = m_alDatas.get(i);
    	    
            	if(data.isChecked) {
            	    count += 1;
            	}
    	    }
        }
	    
        return count;
    }

    /* ============================================================================================
     * private class
     *  -RecordAdapter
     * ============================================================================================ */
    private class RecordAdapter extends ArrayAdapter<RecordData> {

        /**
         * Context used only to inflate row views.
         */
        Context mContext;

        public RecordAdapter(Context context, int layoutResourceId,
                             List<RecordData> myList) {
            super(context, layoutResourceId, myList);

            mContext = context;
        }


        /**
         * Reuses convertView when one is given, so each bind must reset the check box's
         * visibility, state and listener for the current position. Titles and checks are read from
         * m_alDatas rather than getItem.
         */
        public View getView(final int position, View convertView, final ViewGroup parent) {


            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                view = inflater.inflate(R.layout.list_item_audio, null);
            }

            TextView oTitleView = (TextView) view.findViewById(R.id.title_text);
            oTitleView.setText(m_alDatas.get(position).mTitle);


            CheckBox oCheckBox = (CheckBox) view.findViewById(R.id.checkbox);

            if (m_bDeleteMode) {
                oCheckBox.setVisibility(View.VISIBLE);
                oCheckBox.setChecked(m_alDatas.get(position).isChecked);
                // The listener is replaced on each bind so it captures this row's position. It
                // writes the box's new state back to the item, which getCheckedItemCount and
                // deleteItems then read.
                oCheckBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        try {
                            final boolean isChecked = ((CheckBox)v).isChecked();
                            RecordData oData = m_alDatas.get(position);
                            oData.isChecked = isChecked;
                            m_alDatas.set(position, oData);

                        } catch (Exception e) {
                            NLog.e(e);
                        }
                    }
                });
            }else{
                // Outside delete mode the box is hidden, so its old listener cannot fire.
                oCheckBox.setVisibility(View.GONE);
            }
            return view;
        }


    }

}
