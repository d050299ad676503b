/*
 * Stores a date picked in DomainMineActivity's date dialog in its mYear, mMonth and mDay fields
 * and writes it as year-MM-dd into the start or end field.
 */
package com.fenlevo.client.ui;

import android.app.DatePickerDialog.OnDateSetListener;
import android.widget.DatePicker;

/** 
* 实现DatePickerDialog监听接口
* 
*/
class DomainDateSetListener implements OnDateSetListener {
	
	final DomainMineActivity activity;
	
	DomainDateSetListener(DomainMineActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		
		activity.mYear=year;
		String str_month;
		
		// DatePicker months run 0 to 11, so 0 to 8 are months one to nine and get a leading zero:
		// monthOfYear 2 gives mMonth 3 and "03".
		if(monthOfYear<9){
			activity.mMonth=1+monthOfYear;
			str_month="0"+activity.mMonth;
		}else{
			activity.mMonth=1+monthOfYear;
			str_month=String.valueOf(activity.mMonth);
		}
		
		String str_day;
		
		// Days one to nine are padded, so 5 gives "05"; 10 and above stay as they are.
		if(dayOfMonth<=9){
			activity.mDay=dayOfMonth;
			str_day="0"+activity.mDay;
		}else{
			activity.mDay=dayOfMonth;
			str_day=String.valueOf(activity.mDay);
		}
		
		activity.mDay=dayOfMonth;
		
		// timeFlag is set by the field listeners before the picker opens: 0 fills the first field
		// and any other value fills the second.
		if(activity.timeFlag==0){
			activity.mTimeOne.setText(String.valueOf(activity.mYear)+"-"+str_month+"-"+str_day);
		}else{
			activity.mTimeTwo.setText(String.valueOf(activity.mYear)+"-"+str_month+"-"+str_day);
		}
	}

}
