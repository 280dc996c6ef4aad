/*
 * Runs a ten-question multiple-choice arithmetic round for the operation type passed in the
 * "lianxi" extra. productDataList resets the round, fills list with operands for that type and
 * starts a one-second ticker on mHandler. productData then takes the next operands from list by
 * index, shows the question and sets right, and chuti builds four shuffled options around right.
 * Each tap goes through onClick to show, which records the answer in arr and either asks the next
 * question or, after the tenth, appends the round's details and summary to files in the private
 * "myfile" directory and opens the score dialog, whose retry button restarts the same sequence.
 */
package com.quaretec.susuan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class Lianxi3Activity extends Activity implements View.OnClickListener {

	private View iv_true2 = null;
	private View iv_false2 = null;
	private TextView tvtishu2 = null;
	private TextView tvshijian2 = null;
	private TextView tvtimu2 = null;
	private TextView tv_1 = null;
	private TextView tv_2 = null;
	private TextView tv_3 = null;
	private TextView tv_4 = null;
	/**
	 * Operation type from the launching intent, compared against fixed strings such as "tvjia" to
	 * pick how operands are made and how each question is built.
	 */
	private String lianxi = null;
	private Handler mHandler;
	
	/**
	 * Operand pool filled by productDataList and read in order through index; each question takes
	 * two values, or three for "tvjiajian" and "tvchengchu".
	 */
	private List<Integer> list = new ArrayList<Integer>();  
	/**
	 * The four answer options in on-screen order: position i is shown in tv_(i+1), and show(i)
	 * compares it with right.
	 */
	private List<Integer> result = new ArrayList<Integer>();  
	//当前题号
	private int tishunum = 1;
	//正确答案
	private int right = 0;
	//答对数量
	private int rightnum = 0;
	private int index = 0;
	
	/**
	 * Per-question records collected over the round and written to xiangqing.txt when it ends.
	 */
	private JSONArray arr = new JSONArray();
	/**
	 * Record of the current question; productData replaces it before each question so arr holds a
	 * separate object per answer.
	 */
	private JSONObject json = new JSONObject();
	/**
	 * Round summary appended to jilu.txt when the round ends.
	 */
	private JSONObject jilujson = new JSONObject();
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Holds the time the current question was shown, and briefly the whole seconds taken to answer
	 * it.
	 */
	private long yongshi = 0;
	/**
	 * Round start time in milliseconds, turned into the total duration at the end of the round.
	 */
	private long totalyongshi = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lianxi3);
		lianxi = getIntent().getStringExtra("lianxi");
		tvtishu2 = this.findViewById(R.id.tvtishu2);
		tvtimu2 = this.findViewById(R.id.tvtimu2);
		tv_1 = this.findViewById(R.id.tv_1);
		tv_2 = this.findViewById(R.id.tv_2);
		tv_3 = this.findViewById(R.id.tv_3);
		tv_4 = this.findViewById(R.id.tv_4);
		tv_1.setOnClickListener(this);
		tv_2.setOnClickListener(this);
		tv_3.setOnClickListener(this);
		tv_4.setOnClickListener(this);
		this.iv_true2 = this.findViewById(R.id.iv_true2);
		this.iv_false2 = this.findViewById(R.id.iv_false2);
		// productDataList must run before productData, which reads list from index 0; JSON errors
		// from put are only printed.
		try {
			productDataList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		productData();
	}
	/**
	 * Removing every callback stops the ticker and any pending hide of the tick and cross images,
	 * so nothing touches views after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		//离开练习时停止计时
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	/**
	 * 生成题目集合
	 * @throws Exception 
	 */
	public void productDataList() throws Exception {
		//清空上次答题记录 和 正确答案
		arr = new JSONArray();
		// New objects each round keep records from the previous round out of the new one.
		json = new JSONObject();
		jilujson = new JSONObject();
		// sort is left empty; dtfs marks the answering mode and btime the round start, formatted
		// by sdf.
		jilujson.put("sort", "");
		jilujson.put("dtfs", "选答案");
		jilujson.put("btime", sdf.format(new Date()));
		// bigsort takes a label per operation type; a type not listed here leaves it unset.
		if("tvjia".equals(lianxi)) {
			jilujson.put("bigsort", "加法");
		} else if("tvjian".equals(lianxi)) {
			jilujson.put("bigsort", "减法");
		} else if("tvcheng".equals(lianxi)) {
			jilujson.put("bigsort", "乘法");
		} else if("tvchu".equals(lianxi)) {
			jilujson.put("bigsort", "除法");
		} else if("tvjiajian".equals(lianxi)) {
			jilujson.put("bigsort", "加减");
		} else if("tvchengchu".equals(lianxi)) {
			jilujson.put("bigsort", "乘除");
		} else if("tvjjcc".equals(lianxi)) {
			jilujson.put("bigsort", "四则");
		}
		//重置下答题数量
		this.tishunum = 1;
		right = 0;
		//初始化rightnum
		rightnum = 0;
		//初始化取数下标
		index = 0;
		// Emptied before refilling because the pool is reused across rounds.
		list.clear();
		//按练习类型生成出题用的数
		if ("tvchu".equals(lianxi)) {
			Random random = new Random();
			// Draws a dividend 1..99 and up to 100 divisors 2..49, keeping the first divisor that
			// is smaller and divides exactly, so each pair gives a whole quotient of at least 2;
			// e.g. 84 and 12 give 7. A dividend with no such divisor, such as 97, adds nothing.
			// Stops once 100 numbers (50 pairs) are stored.
			for (int i = 0; i < 10000; i++) {
				int chucishu = random.nextInt(99) + 1;
				for(int j = 0;j < 100;j++){
					//chucishu一定要比产生的chushu大
					int chushu = random.nextInt(48) + 2;
					if (chucishu > chushu && chucishu % chushu == 0) {
						list.add(chucishu);
						list.add(chushu);
		  			    break;
					}
				}
				if (list.size() >= 100) {
					break;
				}
			}
		} else if("tvjiajian".equals(lianxi)) {
			//加减
			List<Integer> daan = new ArrayList<Integer>();
			// Two independent shuffles of 1..100 give 200 numbers, taken three at a time per
			// question.
			for (int i = 1; i <= 100; i++) {
				daan.add(i);
			}
			Collections.shuffle(daan);
			this.list.addAll(daan); 
			daan.clear();

			for (int i = 1;i <= 100;i++) {
				daan.add(i);
			}
			Collections.shuffle(daan);
			this.list.addAll(daan);
		} else if ("tvchengchu".equals(lianxi)) {
			Random random = new Random();
			// Keeps two factors 1..99 with a divisor 2..99 that divides their product but neither
			// factor, e.g. 6, 10, 4 gives 6×10÷4 = 15, since 60 divides by 4 and neither 6 nor 10
			// does. Entries come in threes, so the 100 limit is passed at 102 numbers (34
			// triples).
			for (int i = 0;i < 10000;i++) {
				int chengshu = random.nextInt(99) + 1;
				int chengshu2 = random.nextInt(99) + 1;
				for (int j = 0;j < 100;j++) {
					int chushu = random.nextInt(98) + 2;
					if ((chengshu * chengshu2) % chushu == 0) {
						if (chengshu % chushu != 0 && chengshu2 % chushu != 0) {
							list.add(chengshu);
							list.add(chengshu2);
							list.add(chushu);
			  			    break;
						}
					}
				}
				if (list.size() >= 100) {
					break;
				}
			}
		} else if ("tvjjcc".equals(lianxi)) {
			Random random = new Random();
			// Same dividend-divisor pairs as division; productData uses them only for the ÷ term
			// of the fourth question shape, but consumes one pair per question either way.
			for (int i = 0; i < 10000; i++) {
				
				int chengshu = random.nextInt(99) + 1;
				
				for(int j = 0;j < 100;j++){
					//chengshu一定要比产生的chushu大
					int chushu = random.nextInt(48) + 2;
					if (chengshu > chushu && chengshu % chushu == 0) {
						list.add(chengshu);
						list.add(chushu);
		  			    break;
					}
				}
				if (list.size() >= 100) {
					break;
				}
			}

		} else {
			// Addition, subtraction, multiplication and any other type use a shuffle of 1..100, so
			// the two operands of a question always differ.
			for (int i = 1; i <= 100; i++) {
				list.add(i);
			}
			Collections.shuffle(list);
		}
		//重置计时器
		tvshijian2 = this.findViewById(R.id.tvshijian2);
		// On retry the existing handler is kept and its callbacks removed; otherwise the previous
		// round's ticker would keep running beside the new one.
		if (mHandler == null) {
			mHandler = new Handler();
		} else {
			// 移除所有的消息
			mHandler.removeCallbacksAndMessages(null);
		}
		// Ticker that reposts itself every second; each run adds one second to timestamp and shows
		// it in GMT+08:00 as HH:mm:ss.
		mHandler.post(new Runnable() {
			private SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
			private long timestamp = 1628265600000l;
			//计时从UTC+8的0点开始，按UTC+8显示
			{
				df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			}

			@Override
			public void run() {
				timestamp += 1000;
				tvshijian2.setText(df.format(timestamp));

				mHandler.postDelayed(this, 1000);
			}
		});
		// Options were made unclickable at the end of the previous round, so they are re-enabled
		// for the new one.
		tv_1.setClickable(true);
		tv_2.setClickable(true);
		tv_3.setClickable(true);
		tv_4.setClickable(true);
		totalyongshi = System.currentTimeMillis();
		
	}
	/**
	 * Shows the question number as tishunum/10 and post-increments it, so it reads 11 after the
	 * tenth question; then takes operands from list, sets right and calls chuti for the options.
	 */
	public void productData(){
		json = new JSONObject();
		tvtishu2.setText((tishunum++) + "/" + 10);
		//生成题目
		int a = list.get(index++);
		int b = list.get(index++);
		result.clear();
		if("tvjia".equals(lianxi)) {
			tvtimu2.setText(a + "+" + b);
			right = a + b;
			chuti(this.right);
		} else if("tvjian".equals(lianxi)) {
			// Larger operand goes first so the difference is positive, e.g. 23 and 58 show as
			// 58-23 = 35.
			if (a > b) {
				tvtimu2.setText(a + "-" + b);
				right = a - b;
			} else {
				tvtimu2.setText(b + "-" + a);
				right = b - a;
			}
			chuti(this.right);
		} else if("tvcheng".equals(lianxi)) {
			tvtimu2.setText(a + "×" + b);
			right = a * b;
			chuti(this.right);
		} else if("tvchu".equals(lianxi)) {
			tvtimu2.setText(a + "÷" + b);
			// Integer division is exact because each divisor in list was chosen to divide its
			// dividend.
			right = a / b;
			chuti(this.right);
		} else if("tvjiajian".equals(lianxi)) {
			int c = list.get(index++);
			// Tries a+b-c, then a+c-b, then b+c-a to avoid a negative answer; e.g. a=5, b=3, c=20
			// gives -12 first, then 5+20-3 = 22.
			right = a + b - c;
			if (right >= 0) {
				tvtimu2.setText(a + "+" + b + "-" + c);
			} else {
				right = a + c - b;
				if (right >= 0) {
					tvtimu2.setText(a + "+" + c + "-" + b);
				} else {
					right = b + c - a;
					tvtimu2.setText(b + "+" + c + "-" + a);
				}
			}
			chuti(this.right);
		} else if("tvchengchu".equals(lianxi)) {
			int d = list.get(index++);
			tvtimu2.setText(a + "×" + b + "÷" + d);
			// Exact, since d was chosen to divide a*b.
			right = (a * b) / d;
			chuti(this.right);
		} else if("tvjjcc".equals(lianxi)) {
			Random random = new Random();
			int shi = random.nextInt(4) + 1;
			String st = null;
			// Picks one of four shapes, then draws fresh operands 1..99 up to 10000 times until
			// the answer is positive, e.g. shape 2 with 50, 30, 20, 70 gives -10 and is redrawn.
			// Java precedence applies, so shape 3 means a1+b1-(c1×d1); shape 4 uses the pair a, b
			// from list so its ÷ term is whole.
			for (int i = 0; i < 10000; i++) {
				int a1 = random.nextInt(99) + 1;
				int b1 = random.nextInt(99) + 1;
				int c1 = random.nextInt(99) + 1;
				int d1 = random.nextInt(99) + 1;
				if (1 == shi) {
					st = a1 + "+" + b1 + "-" + c1 + "+" + d1;
					right = a1 + b1 - c1 + d1;
				} else if (2 == shi) {
					st = a1 + "+" + b1 + "-" + c1 + "-" + d1;
					right = a1 + b1 - c1 - d1;
				} else if (3 == shi) {
					st = a1 + "+" + b1 + "-" + c1 + "×" + d1;
					right = a1 + b1 - c1 * d1;
				} else if (4 == shi) {
					st = a1 + "+" + b1 + "-" + a + "÷" + b;
					right = a1 + b1 - a / b;
				}
				if (this.right > 0) {
					tvtimu2.setText(st);
					break;
				}
			}
			chuti(this.right);
		}
	 
		//重置计时器
		yongshi = System.currentTimeMillis();
	}

	@Override
	public void onClick(View view) {
		try {
			// Each option view maps to its position in result; exceptions from JSON or from the
			// file writes in show are only printed.
			switch (view.getId()) {
			case R.id.tv_1:
				// 检验答案
				show(0);
				break;
			case R.id.tv_2:
				// 检验答案
				show(1);
				break;
			case R.id.tv_3:
				// 检验答案
				show(2);
				break;
			case R.id.tv_4:
				// 检验答案
				show(3);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits the answer into thousands, hundreds, tens and units digits, e.g. 47 gives q=0, b=0,
	 * s=4, g=7. Three distractors are drawn in turn, each with up to 100 tries, and kept only if
	 * positive and not already among the options. Outside division, candidates keep the answer's
	 * units digit. If all 100 tries fail, the last candidate plus 10, 20 or 30 is added instead.
	 * The four values are then shuffled and shown in tv_1 to tv_4.
	 */
	private void chuti(int result2) {
		Random random = new Random();
		int q = (result2 % 10000) / 1000;
		int b = (result2 % 1000) / 100;
		int s = (result2 % 100) / 10;
		int g = (result2 % 10) / 1;
		// The correct answer is added first, so the contains check rejects candidates equal to it.
		result.add(result2);
		int dd1 = 0;
		for(dd1 = 0;dd1 < 100;dd1++) {
			// Default candidate nudges hundreds and tens by 0 or 1; for 47 it is one of 47, 57,
			// 147 or 157, and 47 is rejected as the answer itself.
			result2 = (b + random.nextInt(2)) * 100 + (s + random.nextInt(2)) * 10 + g ;
			if ("tvcheng".equals(lianxi)) {
				// Multiplication varies only non-zero digit places, keeping the answer's size, and
				// draws the tens digit afresh from 0..8.
				result2 = ((q > 0 ? (q + random.nextInt(2)) : 0) * 1000 + (b > 0 ? (b + random.nextInt(2)) : 0) * 100
						+ (s > 0 ? random.nextInt(9) : 0) * 10 + g);
			} else if ("tvchu".equals(lianxi)) {
				// Division shifts the tens by 0 or 1 and adds -3..3, falling back to g+1..g+3 when
				// the result is not positive.
				result2 = (s > 0 ? (s + random.nextInt(2)) : 0) * 10 + g
						+ random.nextInt(4) - random.nextInt(4);
				if (result2 <= 0) {
					result2 = g + random.nextInt(3) + 1;
				}
			}
			if (result2 > 0 && !result.contains(result2)) {
				result.add(result2);
				break;
			}
		}
		// dd1 reaches 100 only when the loop ran out without a break.
		if (dd1 == 100) {
			this.result.add(result2 + 10);
		}
		int dd2 = 0;
		for(dd2 = 0;dd2 < 100;dd2++) {
			// Second candidate: hundreds 0 or 1, tens s or s+1, same units.
			result2 = (random.nextInt(2)) * 100 + (s + random.nextInt(2)) * 10 + g ;
			if ("tvcheng".equals(lianxi)) {
				result2 = ((q > 0 ? (q + random.nextInt(2)) : 0) * 1000 + (b > 0 ? random.nextInt(9) : 0) * 100
						+ (s > 0 ? (s + random.nextInt(2)) : 0) * 10 + g);
			} else if ("tvchu".equals(lianxi)) {
				result2 = (s > 0 ? (s + random.nextInt(2)) : 0) * 10 + g
						+ random.nextInt(4) - random.nextInt(4);
				if (result2 <= 0) {
					result2 = g + random.nextInt(3) + 1;
				}
			}
			if (result2 > 0 && !result.contains(result2)) {
				result.add(result2);// 再添加一个随机数的结果值；
				break;
			}
		}
		if (dd2 == 100) {
			this.result.add(result2 + 20);
		}
		int dd3 = 0;
		for(dd3 = 0;dd3 < 100;dd3++) {
			// Third candidate: hundreds 0 or 1, tens 0..8, same units.
			result2 = (random.nextInt(2)) * 100 + (random.nextInt(9)) * 10 + g ;
			if ("tvcheng".equals(lianxi)) {
				result2 = ((q > 0 ? random.nextInt(9) : 0) * 1000 + (b > 0 ? random.nextInt(9) : 0) * 100
						+ (s > 0 ? random.nextInt(9) : 0) * 10 + g);
			} else if ("tvchu".equals(lianxi)) {
				result2 = (s > 0 ? random.nextInt(9) : 0) * 10 + g
						+ random.nextInt(4) - random.nextInt(4);
				if (result2 <= 0) {
					result2 = g + random.nextInt(3) + 1;
				}
			}
			if (result2 > 0 && !result.contains(result2)) {
				result.add(result2);// 再添加一个随机数的结果值；
				break;
			}
		}
		if (dd3 == 100) {
			result.add(result2 + 30);
		}
		// Shuffling moves the answer to a random slot; show(i) reads this same list.
		Collections.shuffle(result);
		tv_1.setText("" + result.get(0));
		tv_2.setText("" + result.get(1));
		tv_3.setText("" + result.get(2));
		tv_4.setText("" + result.get(3));
	}

	/**
	 * Records the question text, answer, chosen option and whole seconds since the question
	 * appeared, marks it 对 or 错, then flashes a tick or cross for 100 ms. After the tenth answer
	 * tishunum is 11, so the round ends; otherwise the next question is shown.
	 */
	private void show(int i) throws Exception {
		json.put("timu", tvtimu2.getText().toString());
		json.put("daan", right);
		json.put("wodedaan", result.get(i));
		// Integer seconds, e.g. 4700 ms is stored as 4.
		yongshi = (System.currentTimeMillis()-yongshi)/1000;
		json.put("yongshi", yongshi);
		yongshi = System.currentTimeMillis();
		// right is an int and result.get gives an Integer, so == compares values after unboxing.
		if (right == result.get(i)) {
			rightnum++;
			iv_true2.setVisibility(View.VISIBLE);
			iv_false2.setVisibility(View.GONE);
			json.put("duicuo", "对");
		} else {
			iv_true2.setVisibility(View.GONE);
			iv_false2.setVisibility(View.VISIBLE);
			json.put("duicuo", "错");
		}

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				iv_true2.setVisibility(View.GONE);
				iv_false2.setVisibility(View.GONE);
			}
		}, 100);
		arr.put(json);
		if (tishunum > 10) {
			// Stops the ticker and also cancels the hide posted just above, which is why the
			// images are hidden directly below.
			mHandler.removeCallbacksAndMessages(null);
			showCustomizeDialog();// 显示弹窗
			//隐藏对号，错号
			iv_true2.setVisibility(View.GONE);
			iv_false2.setVisibility(View.GONE);
			//设置选项控件不可点击
			tv_1.setClickable(false);
			tv_2.setClickable(false);
			tv_3.setClickable(false);
			tv_4.setClickable(false);
			
			JSONObject jsonall = new JSONObject();
			// This timestamp key links the round's detail line in xiangqing.txt to its summary
			// line in jilu.txt through ext1.
			String ext1 = System.currentTimeMillis() + "";
			jsonall.put(ext1, arr);
			File dir = getDir("myfile", MODE_PRIVATE);
			File txt = new File(dir, "xiangqing.txt");
			// FileWriter in append mode adds one JSON line per round without overwriting earlier
			// rounds.
			BufferedWriter fw = new BufferedWriter(new FileWriter(txt, true));
			fw.write(jsonall.toString());
			fw.newLine();
			fw.close();
			
			jilujson.put("etime", sdf.format(new Date()));
			// Total seconds for the round; pjsj is their integer average over ten questions, e.g.
			// 95 s gives 9.
			totalyongshi = System.currentTimeMillis()-totalyongshi;
			jilujson.put("wdys", totalyongshi/1000);
			jilujson.put("pjsj", (totalyongshi/1000)/10);
			jilujson.put("tms", "10");
			jilujson.put("dts", "10");
			jilujson.put("dds", rightnum);
			jilujson.put("dcs", 10-rightnum);
			// Score is ten points per correct answer, e.g. 7 correct gives 70分.
			jilujson.put("ext2", rightnum*10+"分");
			jilujson.put("ext1", ext1);
			txt = new File(dir, "jilu.txt");
			fw = new BufferedWriter(new FileWriter(txt, true));
			fw.write(jilujson.toString());
			fw.newLine();
			fw.close();
		} else {
			productData();
		}
	}
	
	/**
	 * Score dialog that cannot be dismissed by touching outside; 再练一次 restarts the same type
	 * through productDataList then productData, and 结束练习 finishes the activity.
	 */
	private void showCustomizeDialog() {
		AlertDialog.Builder customizeDialog = 
			new AlertDialog.Builder(this);
		final View dialogView = LayoutInflater.from(this)							
			.inflate(R.layout.dialoglianxi_layout, null);
		TextView tv_defeng = dialogView.findViewById(R.id.tv_defeng);
		tv_defeng.setText((rightnum*10)+"分");
		customizeDialog.setView(dialogView);
		customizeDialog.setPositiveButton("再练一次",
			new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
					try {
						productDataList();
					} catch (Exception e) {
						e.printStackTrace();
					}
		        	productData();
		        }
		});
		customizeDialog.setNegativeButton("结束练习",
			new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	Lianxi3Activity.this.finish();
				}
		});
		AlertDialog alertDialog = customizeDialog.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		// Buttons are fetched after show(), once the dialog has created them.
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);
		alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED);
	}
}
