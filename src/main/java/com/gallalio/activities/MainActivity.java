/*
 * Home screen with a bottom radio group of three tabs, where each check swaps the matching
 * fragment into the content frame. The three fragments are created once, with the activity, and
 * reused on every switch.
 */
package com.gallalio.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.RadioGroup;

import com.gallalio.elication.R;
import com.pririlor.fragment.ClassSchedualFragment;
import com.pririlor.fragment.CourseFragment;
import com.pririlor.fragment.MsgFragment;
import com.pririlor.utils.AppManager;

/**
 * 主界面: 底部三个标签 课程、课表、我的
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

	private Fragment[] fragments = { new CourseFragment(), new ClassSchedualFragment(), new MsgFragment() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		AppManager.getAppManager().addActivity(this);
		RadioGroup rg_main = (RadioGroup) findViewById(R.id.rg_main);
		rg_main.setOnCheckedChangeListener(this);
		// The listener is set first so this check can run onCheckedChanged and place the first
		// fragment; RadioGroup skips the call if that button is already checked.
		rg_main.check(R.id.rb_main_course);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than the schedule or me button, the course button included, falls back to
		// the first fragment.
		Fragment fragment = fragments[0];
		switch (checkedId) {
		case R.id.rb_main_schedule:
			fragment = fragments[1];
			break;
		case R.id.rb_main_me:
			fragment = fragments[2];
			break;
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_main, fragment).commit();
	}
}
