/*
 * Screen for editing two shared settings, a count (app.gbcnt) and a time (app.gbtime), through a
 * three-digit display. The two tabs set menuinx to choose which value is edited. The right button
 * moves the digit cursor bitinx, and up and down change that digit. Confirm writes both values
 * back to the application and closes; delete zeroes the selected value.
 */
package com.albelio.tabletennisrobot;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Countstime extends Activity implements View.OnClickListener{
	TextView number;
	TextView time;
	TextView list_number;
	TextView list_time;
	TextView view_number1,view_number2,view_number3;
	View view_view1,view_view2,view_view3;
	int inx=0;
	int tm=0;
	/**
	 * Digit cursor: 0 hundreds, 1 tens, 2 ones. It starts on the ones digit.
	 */
	int bitinx=2;
	/**
	 * 0 edits the count (inx), 1 edits the time (tm).
	 */
	int menuinx=0;
	CtrApp app;
	//落点数量发球--总数--时间设置
	public void numberadd() {
		inx ++;
		if(inx>=9)
			inx=9;
		number.setText(""+inx);
	}
	public void numberminus() {
		    inx --;
			if(inx<=0)
				inx=0;
			number.setText(""+inx);
	}
	public void timeadd() {
		tm ++;
		if(tm>=180)
			tm=180;
		time.setText(""+tm);
	}
	public void timeminus() {
		tm --;
		if(tm<=0)
			tm=0;
		time.setText(""+tm);
	}
	/**
	 * Cycles the cursor 2 → 0 → 1 → 2.
	 */
	public void timemove() {
		bitinx++;
		if(bitinx>2)
			bitinx=0;
		displayright();
	}
	public void displayright() {
		TextView titleA[] = {view_number1,view_number2,view_number3};
		View viewA[] = {view_view1,view_view2,view_view3};
		for (int i = 0; i < 3; i++) {
			if (i == bitinx) {
				titleA[i].setTextColor(Color.BLACK);
				viewA[i].setVisibility(View.VISIBLE);
			} else {
				titleA[i].setTextColor(Color.BLACK);
				viewA[i].setVisibility(View.INVISIBLE);
			}
		}
		// Splits the selected value into three digits; 45 shows as 0, 4, 5.
		if(menuinx==0)
		{
			view_number1.setText(""+inx/100);
			view_number2.setText(""+inx%100/10);
			view_number3.setText(""+inx%10);
		}else
		{
			view_number1.setText(""+tm/100);
			view_number2.setText(""+tm%100/10);
			view_number3.setText(""+tm%10);
		}
	}
	@Override
	public void onClick(View v) {
		// The local tm holds a working copy of whichever value is selected, shadowing the field
		// until it is written back below.
		int tm;
		if(menuinx==0)
		{
			tm=inx;
		}else
		{
			tm=this.tm;
		}
		switch (v.getId()) {
        case R.id.up_btn:
 		       	if(bitinx==2)
			{
				int ws=tm%10;
				if(ws<9)
				ws++;
				// Ones digit: for 123, ws 3 becomes 4, giving 124. Each digit stops at 9 with no
				// carry into the next.
				tm=tm/10*10+ws;
			}
		       	if(bitinx==1)
				{
					int ws=tm/10%10;
					if(ws<9)
					ws++;
					// Tens digit: for 123, ws 2 becomes 3, so 100 + 30 + 3 = 133.
					tm=tm/100*100+ws*10+tm%10;
				}
				if(bitinx==0)
				{
					int ws=tm/100;
					if(ws<9)
					ws++;
					// Hundreds digit: for 123, ws 1 becomes 2, so 23 + 200 = 223.
					tm=tm%100+ws*100;
				}
			app.sound.play(35);
			break;
        case R.id.down_btn:
        		if(bitinx==2)
			{
				int ws=tm%10;
				if(ws>0)
				ws--;
				tm=tm/10*10+ws;
			}
        		if(bitinx==1)
			{
				int ws=tm/10%10;
				if(ws>0)
				ws--;
				tm=tm/100*100+ws*10+tm%10;
			}
			if(bitinx==0)
			{
				int ws=tm/100;
				if(ws>0)
				ws--;
				tm=tm%100+ws*100;
			}
		  app.sound.play(32);
		  break;
   default:
        break;
		}    
		// Writing one value zeroes the other field. In time mode, a result over 180 is dropped:
		// from 175, raising the tens digit gives 185, so tm stays 175.
		if(menuinx==0)
		{
			this.tm=0;
			inx=tm;
		}else
		{
			if(tm<=180)
			this.tm=tm;
			inx=0;
		}
		displayright();
	}
	 class MyClickListener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.right_btn:
					timemove();
					app.sound.play(79);
					break;
					default:
						break;
				}
			}
	    }
    View.OnClickListener listlsn=new View.OnClickListener() {
 		@Override
 		public void onClick(View view) {
 			TextView cur = (TextView) view;
 			TextView titleA[] = {list_number,list_time};
 			// The tab that was tapped decides the mode; every tab is reset to white, then the
 			// tapped one is turned red.
 			if(view.getId()==R.id.list_number)
 			{
 				menuinx=0;
 				app.sound.play(24);
 			}else
 			{
 				menuinx=1;
 				app.sound.play(25);
 			}
 			for (int i = 0; i < 2; i++) {
 				titleA[i].setTextColor(Color.WHITE);
 			}
 			// 设置选中效果
 			cur.setTextColor(Color.RED);
 			displayright();
 		}
 	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_countstime);
		app = (CtrApp)getApplication();
		// Starts from the values stored in the application so that reopening shows the last
		// confirmed settings.
		tm=app.gbtime;
		inx=app.gbcnt;
		list_number = (TextView)findViewById(R.id.list_number);
		list_time = (TextView)findViewById(R.id.list_time);
		view_number1 = (TextView)findViewById(R.id.view_number1);
		view_number2 = (TextView)findViewById(R.id.view_number2);
		view_number3 = (TextView)findViewById(R.id.view_number3);
		view_view1 = findViewById(R.id.view_view1);
		view_view2 = findViewById(R.id.view_view2);
		view_view3 = findViewById(R.id.view_view3);
		displayright();
		Button up_btn = (Button)findViewById(R.id.up_btn);
		up_btn.setOnClickListener(this);
		Button down_btn = (Button)findViewById(R.id.down_btn);
		down_btn.setOnClickListener(this);
		Button right_btn = (Button)findViewById(R.id.right_btn);
		right_btn.setOnClickListener(new MyClickListener());
		Button enter_btn = (Button)findViewById(R.id.cancel);
		enter_btn.setOnClickListener(new Button.OnClickListener(){
			 public void onClick(View v) {
				// Only confirm writes the edits back to the application.
				app.gbtime=tm;
				app.gbcnt=inx;
				finish();
				app.sound.play(18);
			 }
		   });
		Button del_btn = (Button)findViewById(R.id.del);
		del_btn.setOnClickListener(new Button.OnClickListener(){
			 public void onClick(View v) {
				 // Delete zeroes only the value of the current tab.
				 if(menuinx==0)
					 inx=0;
				 else
					 tm=0;
					 displayright();
				 app.sound.play(16);
			 }
		   });
		list_number.setOnClickListener(listlsn);
		list_time.setOnClickListener(listlsn);
	}
 

}
