/*
 * Screen for choosing one of 30 built-in serve programs, or "off" (index 0), with minus, plus and
 * next-tier buttons. The index lives in inx. textviewaa shows it as a tiered label, voilsn plays
 * its announcement, and setlns shows one of two panels. On confirm, save or back, selneizhi copies
 * the chosen program's table into the shared table slots through dealarr. The index is then
 * recorded in app.buildininx and app.combined (index + 10), and app.ordermode is cleared. Save
 * also opens the Order screen.
 */
package com.albelio.tabletennisrobot;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

public class Buildin extends BaseAct implements View.OnClickListener{

    TextView textview;
    /**
     * Selected program: 1–30, or 0 for off. The plus and minus buttons keep it in that range.
     */
    int inx=1;
    LinearLayout set;
    LinearLayout setno;
    // Built-in programs: groups of 6 values per table (table number starting at 1, then 5 function values)
    int [] neizhi1={10,1,1,5,2,2,130,0,8,2,4,2};
    int [] neizhi2={1,1,1,5,2,2,137,0,8,2,4,3};
    int [] neizhi3={10,7,7,1,2,2,130,0,8,2,4,3};
    int [] neizhi4={5,8,0,6,2,2,129,0,8,2,4,2};
    int [] neizhi5={2,7,7,1,2,2,139,0,8,2,4,2};
    int [] neizhi6={4,8,0,6,2,2,138,0,8,2,4,2};
    int [] neizhi7={10,5,7,1,2,2,130,0,8,2,4,3};
    int [] neizhi8={10,6,0,6,2,2,129,0,8,2,4,2};
    int [] neizhi9={2,5,7,1,2,2,138,0,8,2,4,3};
    int [] neizhi10={2,6,0,6,2,2,129,0,8,2,4,2};
    int [] neizhi11={11,1,1,5,2,2,130,1,1,5,4,1,129,0,8,2,4,2};
    int [] neizhi12={9,1,1,5,2,1,129,1,1,5,4,1,138,0,8,2,4,2};
    int [] neizhi13={10,1,1,5,2,2,130,0,8,2,4,1,139,0,8,2,4,1};
    int [] neizhi14={11,1,1,5,2,1,129,1,1,5,4,2,134,0,8,2,4,2};
    int [] neizhi15={134,1,1,5,4,1,11,1,1,5,2,1,130,0,8,2,4,3};
    int [] neizhi16={10,7,7,1,2,2,139,0,8,2,4,1,129,0,8,2,4,2};
    int [] neizhi17={2,6,0,6,2,2,139,0,8,2,4,2,130,0,8,2,4,1};
    int [] neizhi18={10,5,7,1,2,2,130,0,8,2,4,3,139,0,8,2,4,1};
    int [] neizhi19={2,8,0,6,2,1,138,1,1,5,4,1,139,0,8,2,4,2};
    int [] neizhi20={130,8,0,6,4,1,139,1,1,5,4,1,131,0,8,2,4,2};
    int [] neizhi21={10,1,1,5,2,1,129,1,1,5,4,1,133,0,8,2,4,1};
    int [] neizhi22={1,1,1,5,2,1,139,1,1,5,4,1,129,0,8,2,4,1,138,0,8,2,4,1};
    int [] neizhi23={11,1,1,5,2,1,7,1,1,5,2,1,129,1,1,5,4,1,137,0,8,2,4,2};
    /**
     * At 36 values, this is the longest program: six table entries, within the nine slots dealarr
     * fills.
     */
    int [] neizhi24={2,1,1,5,2,2,138,1,8,2,4,1,139,0,8,2,4,1,133,0,8,2,4,1,129,0,8,2,4,1,137,0,8,2,4,2};
    int [] neizhi25={11,1,1,5,2,2,130,1,1,5,4,1,129,0,8,2,4,2,134,0,8,2,4,1,139,0,8,2,4,1};
    int [] neizhi26={10,7,7,1,2,1,130,1,1,5,4,1,138,0,8,2,4,2,134,0,8,2,4,1};
    int [] neizhi27={2,7,8,2,2,1,131,1,1,5,4,1,136,0,8,2,4,1,139,0,8,2,4,2};
    int [] neizhi28={2,1,1,5,2,1,11,1,1,5,2,1,130,0,8,2,4,1,138,0,8,2,4,1};
    int [] neizhi29={2,1,1,5,2,1,9,1,1,5,2,1,130,1,1,5,4,1,131,0,8,2,4,1,138,0,8,2,4,1};
    int [] neizhi30={10,8,0,6,2,2,1,1,1,5,2,2,137,1,1,5,4,1,139,0,8,2,4,1,130,0,8,2,4,1};

    /**
     * Stops at 30 rather than wrapping; only the next-tier button wraps back to 1.
     */
    public void textviewadd() {
        inx++;
        if (inx >= 30)
            inx = 30;
        textviewaa();

    }
    /**
     * Stops at 0, which is the off state, not a program.
     */
    public void textviewminus() {
        inx--;
        if (inx <= 0)
            inx =0;
        textviewaa();
    }
    /**
     * The label tier comes from the index: 1–10 first tier, 11–20 second, 21–30 third. For
     * example, 14 shows the second-tier word followed by 14.
     */
    public void textviewaa()
    {
        if (app.lang == 0)
        {
            if (inx<= 10)
                textview.setText("初级"+inx);
            else if(inx<= 20)
                textview.setText("中级"+inx);
            else
                textview.setText("高级"+inx);
        }else
        if (app.lang == 1)
        {
            if (inx<= 10)
                textview.setText("初級"+inx);
            else if(inx<= 20)
                textview.setText("中級"+inx);
            else
                textview.setText("高級"+inx);
        }else
        {
            if (inx<= 10)
                textview.setText("Low"+inx);
            else if(inx<= 20)
                textview.setText("Medium"+inx);
            else
                textview.setText("High"+inx);
        }
        // Runs after the tier text so that index 0 shows the off word instead of a tier label with
        // 0.
        if (app.lang == 0 && inx == 0)
            textview.setText("关闭");
        if (app.lang == 1 && inx == 0)
            textview.setText("關閉");
        if (app.lang == 2 && inx == 0)
            textview.setText("Off");

    }
    //内置语音
    public void voilsn()
    {
        // Each index 1–30 plays sound inx + 44, so 1 plays 45 and 30 plays 74. Index 0 plays
        // nothing.
        switch (inx) {
            case 1:
                app.sound.play(45);
                break;
            case 2:
                app.sound.play(46);
                break;
            case 3:
                app.sound.play(47);
                break;
            case 4:
                app.sound.play(48);
                break;
            case 5:
                app.sound.play(49);
                break;
            case 6:
                app.sound.play(50);
                break;
            case 7:
                app.sound.play(51);
                break;
            case 8:
                app.sound.play(52);
                break;
            case 9:
                app.sound.play(53);
                break;
            case 10:
                app.sound.play(54);
                break;
            case 11:
                app.sound.play(55);
                break;
            case 12:
                app.sound.play(56);
                break;
            case 13:
                app.sound.play(57);
                break;
            case 14:
                app.sound.play(58);
                break;
            case 15:
                app.sound.play(59);
                break;
            case 16:
                app.sound.play(60);
                break;
            case 17:
                app.sound.play(61);
                break;
            case 18:
                app.sound.play(62);
                break;
            case 19:
                app.sound.play(63);
                break;
            case 20:
                app.sound.play(64);
                break;
            case 21:
                app.sound.play(65);
                break;
            case 22:
                app.sound.play(66);
                break;
            case 23:
                app.sound.play(67);
                break;
            case 24:
                app.sound.play(68);
                break;
            case 25:
                app.sound.play(69);
                break;
            case 26:
                app.sound.play(70);
                break;
            case 27:
                app.sound.play(71);
                break;
            case 28:
                app.sound.play(72);
                break;
            case 29:
                app.sound.play(73);
                break;
            case 30:
                app.sound.play(74);
                break;
            default:
                break;
        }    
    }
	@Override
	public void onClick(View v) {
	 // The label view is also registered with this listener, but its id hits the default case, so
	 // a tap on it only refreshes the panels.
	 switch (v.getId()) {
	 case R.id.add_btn:
		 textviewadd();
		 voilsn();
		 break;
	 case R.id.red_btn:
		 textviewminus();
		 voilsn();
		 break;
	 default:
		 break;
	 }
	 // Runs for every click so the panels always match the current index.
	 setlns();
	}
	public void setlns()
	{
		// Off shows the setno panel; any program shows the set panel.
		if (inx == 0)
		{
		 set.setVisibility(View.INVISIBLE);
		 setno.setVisibility(View.VISIBLE);
		}else
		{
			 setno.setVisibility(View.INVISIBLE);
			 set.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buildin);
		Button btn1 = (Button)findViewById(R.id.red_btn);
		btn1.setOnClickListener(this);
		Button btn2 = (Button)findViewById(R.id.add_btn);
		btn2.setOnClickListener(this);
		textview = (TextView)findViewById(R.id.text);
		textview.setOnClickListener(this);
		 set = (LinearLayout)findViewById(R.id.set);
		 setno = (LinearLayout)findViewById(R.id.setno);
		 //app.combined;10为自定义，其余为发球内置
		if(app.combined>=10)
		{
			// combined of 10 or more encodes a built-in program as combined − 10, so 13 reopens
			// program 3 and 10 reopens as off. Otherwise the last index saved in buildininx is
			// used.
			inx = app.combined-10;
		}else		
		inx = app.buildininx;
		textviewaa();
		setlns();
		Button enter_btn = (Button)findViewById(R.id.cancel);
		enter_btn.setOnClickListener(new Button.OnClickListener(){
			 public void onClick(View v) {
 				// Loads the tables before recording the choice. With index 0, selneizhi leaves the
 				// table slots untouched, so the branch below clears them itself.
 				selneizhi();
			    app.buildininx = inx;
			    if (inx > 0)
			    {
					app.combined=inx+10;
			    } else
			 {
				  // Only when the stored mode was built-in (10 or more) is it reset to 10 and
				  // every slot marked unused; otherwise the existing combined value and tables are
				  // kept.
				  if(app.combined>=10)
				   {
					app.combined=10;
					Arrays.fill(app.Taidenine, 0);
				   }
			 }
			    // Each exit path (confirm, save, back key) ends with ordermode set to 0.
			    app.ordermode=0;
				finish();
				app.sound.play(18);
			 }
		   });
		Button save_btn = (Button)findViewById(R.id.save);
		save_btn.setOnClickListener(new Button.OnClickListener(){
			 public void onClick(View v) {
 				selneizhi();
				// Save opens the Order screen and closes this one. It applies the same combined
				// and table rules as the confirm button.
				Intent mainIntent = new Intent(Buildin.this, Order.class);
				Buildin.this.startActivity(mainIntent);
				Buildin.this.finish();
				app.sound.play(27);
			    app.ordermode=0;
			    app.buildininx = inx;
			    if (inx > 0)
			    {
					app.combined=inx+10;
			    } else
				{
					 if(app.combined>=10)
					 {
					  app.combined=10;
					  Arrays.fill(app.Taidenine, 0);
					 }
				}
}
		   });	
		Button right_btn = (Button)findViewById(R.id.right_btn);
		right_btn.setOnClickListener(new Button.OnClickListener(){
			 public void onClick(View v) {
			 // Jumps to the first program of the next tier: 0 → 11, 7 → 11, 10 → 11, 15 → 21, 20 →
			 // 21, 25 → 31 which wraps to 1.
			 int dd=(inx-1)/10;
			 
			 inx=(dd+1)*10+1;
			 if(inx>30)
				 inx=1;
			 
			 textviewaa();
			 setlns();
				app.sound.play(79);
			}
		   });
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled, so a held back key does not run the exit logic
		// repeatedly.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			selneizhi();
		    app.buildininx = inx;
			if (inx > 0)
			{
				app.combined=inx+10;
			} else
			{
				if(app.combined>=10)
				{
					app.combined=10;
					Arrays.fill(app.Taidenine, 0);
				}
			}
		   app.ordermode=0;
		    finish();
		    app.sound.play(18);
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	void selneizhi()
	{
		// Indexes outside 1–30, including 0, hit the default case and change no table data.
		switch (inx) {
		case 1:
			dealarr(neizhi1);
			break;
		case 2:
			dealarr(neizhi2);
			break;
		case 3:
			dealarr(neizhi3);
			break;
		case 4:
			dealarr(neizhi4);
			break;
		case 5:
			dealarr(neizhi5);
			break;
		case 6:
			dealarr(neizhi6);
			break;
		case 7:
			dealarr(neizhi7);
			break;
		case 8:
			dealarr(neizhi8);
			break;
		case 9:
			dealarr(neizhi9);
			break;
		case 10:
			dealarr(neizhi10);
			break;
		case 11:
			dealarr(neizhi11);
			break;
		case 12:
			dealarr(neizhi12);
			break;
		case 13:
			dealarr(neizhi13);
			break;
		case 14:
			dealarr(neizhi14);
			break;
		case 15:
			dealarr(neizhi15);
			break;
		case 16:
			dealarr(neizhi16);
			break;
		case 17:
			dealarr(neizhi17);
			break;
		case 18:
			dealarr(neizhi18);
			break;
		case 19:
			dealarr(neizhi19);
			break;
		case 20:
			dealarr(neizhi20);
			break;
		case 21:
			dealarr(neizhi21);
			break;
		case 22:
			dealarr(neizhi22);
			break;
		case 23:
			dealarr(neizhi23);
			break;
		case 24:
			dealarr(neizhi24);
			break;
		case 25:
			dealarr(neizhi25);
			break;
		case 26:
			dealarr(neizhi26);
			break;
		case 27:
			dealarr(neizhi27);
			break;
		case 28:
			dealarr(neizhi28);
			break;
		case 29:
			dealarr(neizhi29);
			break;
		case 30:
			dealarr(neizhi30);
			break;
			
		default:
			break;
		}
	}
	
    // Copies the program's table entries into the 9 table slots; unused slots are cleared
    public void dealarr(int arr[])
    {
    	// Each program is read in groups of six: table value, then five function values. For
    	// example, neizhi1 (12 values) gives len 2. Slot 0 gets Taideland 9 and functions
    	// {1,1,5,2,2}, slot 1 gets Taideland 129 and functions {0,8,2,4,2}, and slots 2–8 are
    	// marked unused.
    	int index = 0;  
    	int len = arr.length/6;
		for (int i = 0; i < 9; i++) {
			if(i<len)
			{
				app.Taidenine[i]=1;
			// The stored table value is one less than the listed value.
			app.Taideland[i]=arr[index++]-1;
			app.Taidelandfun[i][0] =arr[index++];
			app.Taidelandfun[i][1] =arr[index++];
			app.Taidelandfun[i][2] =arr[index++];
			app.Taidelandfun[i][3] =arr[index++];
			app.Taidelandfun[i][4] =arr[index++];
			}
			else 
			{
				// Only the in-use flag is cleared; Taideland and Taidelandfun keep their old
				// values in unused slots.
				app.Taidenine[i]=0;
 			}
		}
    	
    	
    }
}
