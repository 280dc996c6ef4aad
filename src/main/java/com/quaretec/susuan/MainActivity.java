/*
 * Home screen that opens practice rounds and the history view. Each operation button starts
 * Lianxi3Activity with its own id name in the "lianxi" extra, and the iv_yun button opens
 * lishiActivity. Startup makes sure jilu.txt and xiangqing.txt exist in the private "myfile"
 * directory, and leaving by the back key needs two presses within 3.5 seconds.
 */
package com.quaretec.susuan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class MainActivity extends Activity implements View.OnClickListener {

	private Toast pressBackToast;
	/**
	 * Window in milliseconds within which a second back press exits.
	 */
	private static final long mBackPressThreshold = 3500;
	private long mLastBackPress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViewById(R.id.iv_yun).setOnClickListener(this);
		findViewById(R.id.tvjia).setOnClickListener(this);
		findViewById(R.id.tvjian).setOnClickListener(this);
		findViewById(R.id.tvcheng).setOnClickListener(this);
		findViewById(R.id.tvchu).setOnClickListener(this);
		findViewById(R.id.tvjiajian).setOnClickListener(this);
		findViewById(R.id.tvchengchu).setOnClickListener(this);
		findViewById(R.id.tvjjcc).setOnClickListener(this);
		
	    File dir = getDir("myfile", MODE_PRIVATE);
		try {
			if (!dir.exists()) {  
				dir.createNewFile();
		    }
			// Creates the record files empty when absent so both exist before any round appends to
			// them; an IOException is only printed.
			File txt = new File(dir, "jilu.txt");
			System.out.println(txt.getAbsolutePath());
			if (!txt.exists()) {  
				txt.createNewFile();
		    }
			txt = new File(dir, "xiangqing.txt");
			if (!txt.exists()) {  
				txt.createNewFile();
		    }
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		pressBackToast = Toast.makeText(getApplicationContext(), "再按一次返回退出", Toast.LENGTH_SHORT);
	}
	
	
	@Override
	public void onClick(View view) {
		Intent intent = new Intent(MainActivity.this, Lianxi3Activity.class);
		switch (view.getId()) {
		case R.id.iv_yun:
			Intent it = new Intent(this, lishiActivity.class);
			it.putExtra("lianxi", "iv_yun");
			startActivity(it);
			break;
		case R.id.tvjia:
			intent.putExtra("lianxi", "tvjia");
			startActivity(intent);
			break;
		case R.id.tvjian:
			intent.putExtra("lianxi", "tvjian");
			startActivity(intent);
			break;
		case R.id.tvcheng:
			intent.putExtra("lianxi", "tvcheng");
			startActivity(intent);
			break;
		case R.id.tvchu:
			intent.putExtra("lianxi", "tvchu");
			startActivity(intent);
			break;
		case R.id.tvjiajian:
			intent.putExtra("lianxi", "tvjiajian");
			startActivity(intent);
			break;
		case R.id.tvchengchu:
			intent.putExtra("lianxi", "tvchengchu");
			startActivity(intent);
			break;
		case R.id.tvjjcc:
			intent.putExtra("lianxi", "tvjjcc");
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (null != bundle) {
				bundle.getString("second");
			}
		}
	}

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// mLastBackPress starts at 0, so the first press always shows the toast; e.g. a second
		// press 2000 ms later exits, while one 4000 ms later shows the toast again.
		if (Math.abs(currentTime - mLastBackPress) > mBackPressThreshold) {
			pressBackToast.show();
			mLastBackPress = currentTime;
		} else {
			pressBackToast.cancel();
			super.onBackPressed();
		}
	}

}
