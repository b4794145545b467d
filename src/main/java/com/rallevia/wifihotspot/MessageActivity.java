/*
 * Lists stored short messages from ShotMsg in two modes that share one ListView and the messages
 * adapter field. In normal mode a SimpleAdapter shows the list, and a tap opens the message detail
 * and marks an unread message read. In editing mode a CheckBoxAdapter adds check boxes and the
 * select bar appears; a second press of the edit button deletes the checked messages and returns
 * to normal mode. isEditing is static, so the mode outlives this activity instance, and init
 * re-enters it when the screen is created again.
 */
package com.rallevia.wifihotspot;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.rallevia.wifihotspot.data.BatteryCheckController;
import com.rallevia.wifihotspot.data.CheckBoxAdapter;
import com.rallevia.wifihotspot.data.DataManager;
import com.rallevia.wifihotspot.data.ShotMsg;
import com.rallevia.wifihotspot.util.ActivityCutoverHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 短信
 */
public class MessageActivity extends BatteryCheckController implements
		Serializable {
	private static final long serialVersionUID = -2399552420151616842L;
	
	/**
	 * Height the select bar gets when shown; LayoutParams heights are in pixels.
	 */
	private final int selectBarHeight = 60;
	View selectBtnLayout = null;
	LinearLayout.LayoutParams linearParams = null;
	
	ListView messageListView = null;
	SimpleAdapter  messages =null;
	static int selectBtnLayoutHeight = 0;
	/**
	 * Static, so all instances share it and it is kept when the activity is recreated; init reads
	 * it to pick the mode.
	 */
	static boolean isEditing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		//get rid of windows background
		getWindow().setBackgroundDrawable(null);
		init();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityCutoverHelper cutoverHelper = new ActivityCutoverHelper(MessageActivity.this, MainActivity.class);
			cutoverHelper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			cutoverHelper.startActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public boolean equals(Object o) {
    	return this.getClass() == o.getClass();
    }

	@Override
	public int hashCode() {
		return -1997595978;
	}
 

	public void init() {
		// Collapses the select bar first; toEditMode opens it again only when there are messages.
		showSelectBtn(false);
		messageListView =(ListView)findViewById(R.id.msg_list);
		if(isEditing) toEditMode();
    	else toNormalMode();
	}

	@Override
	public void onClicked(View view) {
		switch (view.getId()) {
		case R.id.back:
				ActivityCutoverHelper cutoverHelper = new ActivityCutoverHelper(MessageActivity.this, MainActivity.class);
				cutoverHelper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
				cutoverHelper.startActivity();
			break;
		case R.id.selectAll:
			CheckBox selectAllBox = (CheckBox)view;
			// messages is a CheckBoxAdapter only in editing mode, so isEditing guards the casts
			// here and under selectReverse.
			if(isEditing){
				if(selectAllBox.isChecked()) ((CheckBoxAdapter)messages).selectAll();
				else ((CheckBoxAdapter)messages).unSelectAll();
			}
			break;
		case R.id.selectReverse:
			if(isEditing){
				((CheckBoxAdapter)messages).toggleAll();
			}
			break;
		case R.id.editBtn:
			if(!isEditing) {
				toEditMode();
				isEditing = true;
			}
			else{
				// deleteMsgs must run before toNormalMode, because it reads the checked items from
				// the CheckBoxAdapter that toNormalMode replaces.
				isEditing = false;
				deleteMsgs();
				toNormalMode();
			}
			break;
		case R.id.write_flow_btn:
			ActivityCutoverHelper c = new ActivityCutoverHelper(MessageActivity.this, UsedFlowSetActivity.class);
			// Passes this class's full name under "backActivity" for the opened screen to use.
			c.putExtraData("backActivity", "com.rallevia.wifihotspot.MessageActivity");
			c.startActivity();
			break;
	default:
		break;
		}
	}
	/**
	 * Setting the height to 0 as well as INVISIBLE collapses the bar, since INVISIBLE alone keeps
	 * its space in the layout. The view and its params are looked up again on each call.
	 */
	public void showSelectBtn(boolean show){
		selectBtnLayout = findViewById(R.id.selectAll_layout);
		linearParams = (LinearLayout.LayoutParams) selectBtnLayout.getLayoutParams();
		if(show){
			linearParams.height = selectBarHeight; 
			selectBtnLayout.setVisibility(View.VISIBLE);
		}
		else{
			linearParams.height = 0;
			selectBtnLayout.setVisibility(View.INVISIBLE);
		}
		selectBtnLayout.setLayoutParams(linearParams);
	}
	public void deleteMsgs(){
		// Passes the adapter's selected item ids to ShotMsg.deleteMsgs; the list is rebuilt
		// afterwards by toNormalMode, not here.
		int[] indexs = ((CheckBoxAdapter)messages).getItemSelectedIds();
		ShotMsg.deleteMsgs(indexs);
	}
	public void toEditMode(){
		// Multiple choice mode plus the item listener below let a tap anywhere on a row toggle
		// that row's check through the adapter.
		List<Map<String,Object>> msgs =ShotMsg.getMsgs();
		
    	messages = new CheckBoxAdapter(this, msgs,
                R.layout.msg_item_edit_layout, new String[]{"number", "time", "msg","img_read"},
                new int[]{R.id.number, R.id.time, R.id.msg, R.id.img_read,R.id.msg_checked});
        messageListView.setAdapter(messages);
        //set list mode of listView as multiple choice
        messageListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position,
        			long id) {
        		((CheckBoxAdapter)messages).toggle(position);
        	}});
        // With no messages the select bar stays collapsed.
        if(msgs.size()>0)showSelectBtn(true);
	}
	public void toNormalMode(){
    	// Reloads the list from ShotMsg.getMsgs instead of reusing the edit adapter's data.
    	messages = new SimpleAdapter(this, ShotMsg.getMsgs(),
                R.layout.msg_item_layout, new String[]{"number", "time", "msg","img_read"},
                new int[]{R.id.number, R.id.time, R.id.msg, R.id.img_read});
        messageListView.setAdapter(messages);
        messageListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	messageListView.setOnItemClickListener(mOnItemClick);
    	showSelectBtn(false);
	}
    /**
     * Assumes each list item is a HashMap with String values under index, number, time, msg and
     * status, since the cast needs it. Number, time and text go to MessageDetailActivity as
     * extras.
     */
    AdapterView.OnItemClickListener mOnItemClick =new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            String number = null;
            String time = null;
            String msg = null;
            String index = null;
            String status = null;
            HashMap<String, Object> nodeList = 
            	(HashMap<String, Object>)parent.getItemAtPosition(position);	
            index = (String) nodeList.get("index");
            number = (String) nodeList.get("number");
            time = (String) nodeList.get("time");
            msg = (String) nodeList.get("msg");
            status = (String) nodeList.get("status");
            
            ActivityCutoverHelper nextActivity = new ActivityCutoverHelper(MessageActivity.this, MessageDetailActivity.class);
            
            nextActivity.putExtraData("number", number);
            nextActivity.putExtraData("time", time);
            nextActivity.putExtraData("msg", msg);
            
            // Status "0" marks an unread message: the row's map is set to "1" in place, and
            // DataManager records the read flag by index before the detail screen opens. A null or
            // any other value changes nothing.
            if(status!=null&&status.equals("0")){
            	nodeList.put("status", "1");
            	DataManager.setMsgReadFlag(index);
            }
            
            nextActivity.startActivity();
        }
    };
}
