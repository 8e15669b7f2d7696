/*
 * Shows a settings screen for service distance, working hours, duty status and working weekdays.
 * After xUtils injects the widgets, onCreate loads the saved values from the USER_SETTING
 * preferences into them. The time labels open TimePickerDialogs through showDialog and
 * onCreateDialog. The OK click writes every value back to those preferences and broadcasts them as
 * JSON with command 20005. The keys and string values written in oncl must match those read in
 * onCreate, because each opening restores exactly what the last save stored.
 */
package zentebex.weixiushang;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class JiedanSetting extends Activity {
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; they must stay distinct.
	 */
	private static final int TIME_START = 1;
	private static final int TIME_END = 2;
	@ViewInject(R.id.ibtn_close_setting)
	Button ibtn_close;
	@ViewInject(R.id.btn_setting_ok)
	Button btn_ok;

	@ViewInject(R.id.tv_start_time)
	TextView tv_start_time;
	@ViewInject(R.id.tv_end_time)
	TextView tv_end_time;
	@ViewInject(R.id.tv_start_time_show)
	TextView tv_start_time_show;
	@ViewInject(R.id.tv_end_time_show)
	TextView tv_end_time_show;
	@ViewInject(R.id.rb_work_range1)
	RadioButton rb_work_range1;
	@ViewInject(R.id.rb_work_range2)
	RadioButton rb_work_range2;
	@ViewInject(R.id.rb_work_range3)
	RadioButton rb_work_range3;
	@ViewInject(R.id.rb_work_range4)
	RadioButton rb_work_range4;
	@ViewInject(R.id.rb_check_in)
	RadioButton rbtn_check_in;
	@ViewInject(R.id.rb_check_out)
	RadioButton rbtn_check_out;
	@ViewInject(R.id.rb_mon)
	CheckBox cb_is_monday;
	@ViewInject(R.id.rb_tues)
	CheckBox cb_is_tuesday;
	@ViewInject(R.id.rb_wednes)
	CheckBox cb_is_wednesday;
	@ViewInject(R.id.rb_thurs)
	CheckBox cb_is_thursday;
	@ViewInject(R.id.rb_fri)
	CheckBox cb_is_friday;

	@ViewInject(R.id.rb_satur)
	CheckBox cb_is_saturday;

	@ViewInject(R.id.rb_sun)
	CheckBox cb_is_sunday;

	/**
	 * Broadcast action the saved settings are sent on; only a receiver registered for this exact
	 * string gets them.
	 */
	private String guangbo_send_socket = "zentebex.weixiushang.MapActivity.send_socket";
	/**
	 * xUtils binds this private method as the click handler of the four listed views, so a new
	 * clickable id must be added here as well as to the switch.
	 */
	@OnClick({ R.id.ibtn_close_setting, R.id.tv_start_time, R.id.tv_end_time,
			R.id.btn_setting_ok })
	private void oncl(View v) {
		switch (v.getId()) {
		case R.id.ibtn_close_setting:// 关闭
			finish();
			break;
		case R.id.tv_start_time:// 开始时间
			showDialog(TIME_START);
			break;
		case R.id.tv_end_time:// 结束时间
			showDialog(TIME_END);
			break;
		case R.id.btn_setting_ok:// 保存设置
			// Defaults: distance "2" when no other range button is checked, and on duty unless the
			// off-duty button is checked.
			String str_distance = "2";
			String str_is_work = "1";

			Boolean is_change = false;
			// 设置距离
			if (rb_work_range2.isChecked()) {
				str_distance = "5";
			}
			if (rb_work_range3.isChecked()) {
				str_distance = "10";
			}
			// The checks run in order and a later match overwrites an earlier one, so if several
			// were checked the last wins. Range4 maps to "0", which onCreate does not test for and
			// so handles like any unknown value.
			if (rb_work_range4.isChecked()) {
				str_distance = "0";
			}

			// 设置工作时间
			String str_time_start = tv_start_time_show.getText().toString();
			// Both times are taken verbatim from the labels, in the H:M form the picker listeners
			// write; nothing here parses or validates them.
			String str_time_end = tv_end_time_show.getText().toString();

			// 设置是否工作
			if (rbtn_check_out.isChecked()) {
				str_is_work = "0";
			}
			// The same file and keys are read back in onCreate.
			SharedPreferences share = getSharedPreferences("USER_SETTING",
					Context.MODE_PRIVATE);

			// Each put has its own try, so a failure on one key leaves the other keys in place.
			final JSONObject jsOut = new JSONObject();

			try {
				jsOut.put("distance", str_distance);
			} catch (JSONException e) {
			}
			try {
				jsOut.put("time_start", str_time_start);
			} catch (JSONException e) {
			}
			try {
				jsOut.put("time_end", str_time_end);
			} catch (JSONException e) {
			}
			try {
				jsOut.put("is_work", str_is_work);
			} catch (JSONException e) {
			}

			// Each setting is committed through its own editor, so each statement is a separate
			// synchronous write.
			share.edit().putString("USER_SETTING_DISTANCE", str_distance)
					.commit();
			share.edit()
					.putString("USER_SETTING_TIME_START", str_time_start)
					.commit();
			share.edit().putString("USER_SETTING_TIME_END", str_time_end)
					.commit();
			share.edit().putString("USER_SETTING_IS_WORK", str_is_work)
					.commit();

			// Weekdays are stored as the strings "true" or "false" from String.valueOf, which is
			// what onCreate compares against.
			share.edit()
					.putString("USER_SETTING_IS_monday",
							String.valueOf(cb_is_monday.isChecked())).commit();
			share.edit()
					.putString("USER_SETTING_IS_tuesday",
							String.valueOf(cb_is_tuesday.isChecked()))
					.commit();
			share.edit()
					.putString("USER_SETTING_IS_wednesday",
							String.valueOf(cb_is_wednesday.isChecked()))
					.commit();
			share.edit()
					.putString("USER_SETTING_IS_thursday",
							String.valueOf(cb_is_thursday.isChecked()))
					.commit();
			share.edit()
					.putString("USER_SETTING_IS_friday",
							String.valueOf(cb_is_friday.isChecked())).commit();
			share.edit()
					.putString("USER_SETTING_IS_saturday",
							String.valueOf(cb_is_saturday.isChecked()))
					.commit();
			share.edit()
					.putString("USER_SETTING_IS_sunday",
							String.valueOf(cb_is_sunday.isChecked())).commit();

			// In the JSON, a weekday gets the working label when checked and the rest label
			// otherwise, unlike the true/false strings kept in preferences.
			if (cb_is_monday.isChecked()) {
				try {
					jsOut.put("is_monday", "工作");
				} catch (JSONException e) {
				}
			} else {
				try {
					jsOut.put("is_monday", "休息");
				} catch (JSONException e) {
				}
			}
			if (cb_is_tuesday.isChecked()) {
				try {
					jsOut.put("is_tuesday", "工作");
				} catch (JSONException e) {
				}
			} else {
				try {
					jsOut.put("is_tuesday", "休息");
				} catch (JSONException e) {
				}
			}
			if (cb_is_wednesday.isChecked()) {
				try {
					jsOut.put("is_wednesday", "工作");
				} catch (JSONException e) {
				}
			} else {
				try {
					jsOut.put("is_wednesday", "休息");
				} catch (JSONException e) {
				}
			}
			if (cb_is_thursday.isChecked()) {
				try {
					jsOut.put("is_thursday", "工作");
				} catch (JSONException e) {
				}
			} else {
				try {
					jsOut.put("is_thursday", "休息");
				} catch (JSONException e) {
				}
			}
			if (cb_is_friday.isChecked()) {
				try {
					jsOut.put("is_friday", "工作");
				} catch (JSONException e) {
				}
			} else {
				try {
					jsOut.put("is_friday", "休息");
				} catch (JSONException e) {
				}
			}
			if (cb_is_saturday.isChecked()) {
				try {
					jsOut.put("is_saturday", "工作");
				} catch (JSONException e) {
				}
			} else {
				try {
					jsOut.put("is_saturday", "休息");
				} catch (JSONException e) {
				}
			}
			if (cb_is_sunday.isChecked()) {
				try {
					jsOut.put("is_sunday", "工作");
				} catch (JSONException e) {
				}
			} else {
				try {
					jsOut.put("is_sunday", "休息");
				} catch (JSONException e) {
				}
			}
			setTitle("接单设置完成！");
			Toast.makeText(this, "接单设置完成！", Toast.LENGTH_LONG).show();
			// Command 20005 and the JSON text go out as extras. finish follows at once, so nothing
			// here waits for a reply.
			Intent intentss = new Intent(guangbo_send_socket);
			intentss.putExtra("cmd", 20005);
			intentss.putExtra("content", jsOut.toString());
			this.sendBroadcast(intentss);
			finish();
			break;
		}
	}

	/**
	 * Holds the current time while a dialog is built; it is only read inside onCreateDialog.
	 */
	Calendar c = null;

	/**
	 * The framework calls this on the first showDialog for an id and reuses the built dialog
	 * afterwards. Its initial hour and minute are therefore the time of that first opening.
	 * Unknown ids return null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case TIME_START:
			c = Calendar.getInstance();
			// The last argument, false, makes the picker use a 12-hour display, while the listener
			// still receives hourOfDay in 0–23.
			dialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// Minutes are not zero-padded: picking 8:05 shows, and later saves,
							// "8:5".
							tv_start_time_show.setText(hourOfDay + ":" + minute);
						}
					}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					false);
			break;
		case TIME_END:
			c = Calendar.getInstance();
			dialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							tv_end_time_show.setText(hourOfDay + ":" + minute);
						}
					}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					false);
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, and injection must follow
		// setContentView so the annotated fields find their views.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_setting);
		ViewUtils.inject(this);
		SharedPreferences share = getSharedPreferences("USER_SETTING",
				Context.MODE_PRIVATE);

		// An empty string stands for a key never saved, as on first launch.
		String o_distance = share.getString("USER_SETTING_DISTANCE", "");
		String o_time_start = share.getString("USER_SETTING_TIME_START", "");
		String o_time_end = share.getString("USER_SETTING_TIME_END", "");
		String o_is_work = share.getString("USER_SETTING_IS_WORK", "");
		String o_is_monday = share.getString("USER_SETTING_IS_monday", "");
		String o_is_tuesday = share.getString("USER_SETTING_IS_tuesday", "");
		String o_is_wedneday = share.getString("USER_SETTING_IS_wednesday", "");
		String o_is_thursday = share.getString("USER_SETTING_IS_thursday", "");
		String o_is_friday = share.getString("USER_SETTING_IS_friday", "");
		String o_is_saturday = share.getString("USER_SETTING_IS_saturday", "");
		String o_is_sunday = share.getString("USER_SETTING_IS_sunday", "");

		// On first launch the empty distance reaches the final else and checks range4; saving then
		// stores "0", which reaches the same branch.
		if (o_distance.equals("2")) {
			rb_work_range1.setChecked(true);
		} else if (o_distance.equals("5")) {
			rb_work_range2.setChecked(true);
		} else if (o_distance.equals("10")) {
			rb_work_range3.setChecked(true);
		} else {
			rb_work_range4.setChecked(true);
		}
		// Only "0" means off duty, so an empty or any other value checks the on-duty button.
		if (!o_is_work.equals("0")) {
			rbtn_check_in.setChecked(true);
		} else {
			rbtn_check_out.setChecked(true);
		}

		// Checkboxes are only set here, never cleared. Any value other than "false", including
		// empty, checks the box, so on first launch all seven days start checked.
		if (!o_is_monday.equals("false")) {
			cb_is_monday.setChecked(true);
		}
		if (!o_is_tuesday.equals("false")) {
			cb_is_tuesday.setChecked(true);
		}
		if (!o_is_wedneday.equals("false")) {
			cb_is_wednesday.setChecked(true);
		}
		if (!o_is_thursday.equals("false")) {
			cb_is_thursday.setChecked(true);
		}
		if (!o_is_friday.equals("false")) {
			cb_is_friday.setChecked(true);
		}
		if (!o_is_saturday.equals("false")) {
			cb_is_saturday.setChecked(true);
		}
		if (!o_is_sunday.equals("false")) {
			cb_is_sunday.setChecked(true);
		}
		// Unsaved times fall back to 8:30 and 18:30, which are saved as-is when OK is pressed.
		if (o_time_start.equals("")) {
			tv_start_time_show.setText("8:30");
		} else {
			tv_start_time_show.setText(o_time_start);
		}
		if (o_time_end.equals("")) {
			tv_end_time_show.setText("18:30");
		} else {
			tv_end_time_show.setText(o_time_end);
		}

	}
}
