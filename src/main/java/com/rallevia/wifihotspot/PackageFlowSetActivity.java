/*
 * Lets the user set a package's data allowance in MB or GB and checks it against a range for that
 * unit. It saves the allowance in the "data" preferences as packageFlowData in MB, with the chosen
 * unit under whichRbData. When FuncSupport.fluxSetSupport is set, the MB value is also posted to
 * the device as XML, through a listener that ignores the outcome. onCreate restores the saved
 * value and shows GB only when the stored MB figure is at least 1024. The back control, the back
 * key and a successful save all return to FlowDetailsActivity.
 */
package com.rallevia.wifihotspot;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rallevia.wifihotspot.data.BatteryCheckController;
import com.rallevia.wifihotspot.data.FuncSupport;
import com.rallevia.wifihotspot.lowapi.http.HttpRequestListener;
import com.rallevia.wifihotspot.lowapi.http.HttpSocket;
import com.rallevia.wifihotspot.supports.XmlFactory;
import com.rallevia.wifihotspot.supports.XmlParser;
import com.rallevia.wifihotspot.util.ActivityCutoverHelper;

import java.io.Serializable;

import org.apache.http.HttpResponse;

/**
 * 套餐内流量门限设置
 */
public class PackageFlowSetActivity extends BatteryCheckController implements Serializable {
	private static final long serialVersionUID = 3875773119589963948L;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private EditText packageEt;
	private RadioButton mbRb; 
	private RadioButton gbRb;
	private TextView unitTv;
	
	/**
	 * Unit in use, "MB" or "GB"; the radio button listeners keep it in step, and it is saved
	 * beside the value.
	 */
	private String whichRb = "MB";
	
	private XmlParser xmlParser = XmlFactory.getDefaultParser();
	
	/**
	 * Both callbacks do nothing, so the result of the post is never checked.
	 */
	final HttpRequestListener listener = new HttpRequestListener() {	
		@Override
		public void requestFinished(HttpResponse response, String user) {			
		}

		@Override
		public void requestFailed(HttpResponse response, String user) {
		}
	};
	
	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.back:
				ActivityCutoverHelper cutoverHelper = new ActivityCutoverHelper(PackageFlowSetActivity.this, FlowDetailsActivity.class);
				cutoverHelper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
				cutoverHelper.startActivity();
			break;
		case R.id.finish_btn:
			try {
				String packageStr = packageEt.getText().toString();
				long packageLong = 0;
				// Empty input, or a number too long for a long, leaves 0, which fails both ranges
				// below and brings up the warning dialog.
				if (packageStr != null && packageStr.length() > 0) 
					try {
						packageLong = Long.parseLong(packageStr);
					} catch (NumberFormatException e) {
					}

				// MB must be 100 to 1048576 and GB 1 to 1024; both upper limits are the same
				// amount, 1024 GB. For 2 GB the check passes and the stored value becomes 2048 MB.
				if ((whichRb.equals("MB") && packageLong >= 100 && packageLong <= 1024*1024)
						|| (whichRb.equals("GB") && packageLong > 0 && packageLong <= 1024)) {
					if (whichRb.equals("GB"))	// 统一单位为MB
						packageLong *= 1024;
					if(FuncSupport.fluxSetSupport){
						// The posted payment_package holds the MB figure; it is sent with the
						// "status1" tag, and only when the device supports setting the flow.
						String xmlStr="<?xml version=\"1.0\" encoding=\"US-ASCII\"?>\n" + 
						"<RGW><payment><payment_package>"+packageLong+"</payment_package></payment></RGW>";
						HttpSocket.httpPost(
								"status1", xmlStr,
								listener, 0);	
				}
														
					// The value is saved in MB whatever the unit was, and commit writes it before
					// the screen switch below.
					editor.putLong("packageFlowData", packageLong);
					editor.putString("whichRbData", whichRb);
					Log.d("whichRbData", whichRb);
					editor.commit();
	
					cutoverHelper = new ActivityCutoverHelper(PackageFlowSetActivity.this, FlowDetailsActivity.class);
					cutoverHelper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
					cutoverHelper.startActivity();
				}
				else {
					AlertDialog builder = new AlertDialog.Builder(this)   
					.setTitle(getResources().getString(R.string.warning))
					.setPositiveButton(getResources().getString(R.string.ok), null)
					.setMessage(getResources().getString(R.string.package_flow_overbound))   
					.create(); 
					builder.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.packageflowset);
		
		preferences = getSharedPreferences("data", MODE_PRIVATE);
		editor = preferences.edit();
		
		packageEt = (EditText)findViewById(R.id.package_et);
		mbRb = (RadioButton)findViewById(R.id.mb_rb);
		gbRb = (RadioButton)findViewById(R.id.gb_rb);
		unitTv = (TextView)findViewById(R.id.unit_tv);
		
		// Stored in MB; 0 when nothing has been saved.
		long packageFlowData = preferences.getLong("packageFlowData", 0);
		Log.d("packageFlowData", String.valueOf(packageFlowData));

		whichRb = preferences.getString("whichRbData", "MB");
		if(whichRb.equals("MB")) {
			mbRb.setChecked(true);
			unitTv.setText("MB");
			packageEt.setText(String.valueOf(packageFlowData));
		} else if(whichRb.equals("GB")){
			// With the GB unit and less than 1024 MB stored, such as 512, division would show 0.
			// The value is therefore shown as 512 MB, and the saved unit is rewritten to MB.
			if (packageFlowData < 1024) {
				mbRb.setChecked(true);
				whichRb = "MB";
				packageEt.setText(String.valueOf(packageFlowData));
				
				editor.putString("whichRbData", "MB");
				editor.commit();

				unitTv.setText("MB");
			}
			else {
				gbRb.setChecked(true);
				// Reverses the GB-to-MB conversion done on save, so 2048 becomes 2; integer
				// division drops any remainder.
				packageEt.setText(String.valueOf(packageFlowData/1024));
				unitTv.setText("GB");
			}
		}
		
		// Switching units only changes the label and whichRb, not the typed number. So 500 entered
		// under MB is checked as 500 GB once GB is picked.
		mbRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					whichRb = "MB";
					unitTv.setText("MB");
					Log.d("whichRbData", whichRb);
				}
			}
		});
		
		gbRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					whichRb = "GB";
					unitTv.setText("GB");
					Log.d("whichRbData", whichRb);
				}
			}
		});
		
	}
    /**
     * The back key opens FlowDetailsActivity and still passes the key on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ActivityCutoverHelper cutoverHelper = new ActivityCutoverHelper(PackageFlowSetActivity.this, FlowDetailsActivity.class);
                    cutoverHelper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
                    cutoverHelper.startActivity();
            }
            return super.onKeyDown(keyCode, event);
    }

    /**
     * All instances of this exact class are equal to each other, with a matching constant
     * hashCode.
     */
    @Override
    public boolean equals(Object o) {
    	return this.getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
    	return 388683948;
    }    
}
