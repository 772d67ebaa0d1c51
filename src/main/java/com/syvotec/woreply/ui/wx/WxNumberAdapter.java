/*
 * Adapter for the number chooser. It loads the stored numbers from WxForwarder.getWxNumbers, wraps
 * each as an unchecked WxNumber and shows a row with a checkbox for each. Check state is kept on
 * the WxNumber objects, so getCheckedNumbers sees clicks on the checkbox itself and clicks on the
 * row through WxRowHolder. Every loadNumbers call rebuilds the list and so drops earlier checks,
 * and in single selection mode each click clears all checks before the clicked item is set.
 */
package com.syvotec.woreply.ui.wx;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvotec.woreply.domain.WxNumber;
import com.syvotec.woreply.util.WxForwarder;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.lists.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class WxNumberAdapter extends BaseAdapter {
    private List<WxNumber> numbers;
    Activity activity;
    private LayoutInflater inflater;
    private int rowLayout= R.layout.activity_choose_wx_numbers_row;
    private boolean singleSelection;

    public WxNumberAdapter(Activity activity) {
        super();
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadNumbers(activity.getBaseContext());
        if ( numbers != null ){
            notifyDataSetChanged();
        }
    }
    /**
     * Null or empty input gives null rather than an empty list; every method here checks numbers
     * for null, and getCount then reports zero.
     */
    private List<WxNumber> toWxNumbers(List<String> numbers){
        if ( CollectionUtils.isEmpty(numbers)){
            return null;
        }
        List<WxNumber> wxNumbers=new ArrayList<WxNumber>();
        for (String number : numbers) {
            wxNumbers.add( new WxNumber(number,false));
        }
        return wxNumbers;
    }
    /**
     * Returns the checked numbers in list order, an empty list when none is checked, and null when
     * no numbers are loaded.
     */
    public ArrayList<String> getCheckedNumbers(){
        if (numbers ==null) return null;
        ArrayList<String> checkedNumbers=new ArrayList<String>();
        for ( WxNumber number : numbers) {
            if (number.isChecked())
                checkedNumbers.add(String.valueOf(number.getNumber()));
        }
        return checkedNumbers;
    }

    public void loadNumbers(Context context) {
        numbers = toWxNumbers(WxForwarder.getWxNumbers(context));
        notifyDataSetChanged();
    }

    public void setSingleSelection(boolean singleSelection) {
        this.singleSelection=singleSelection;
    }

    public void clearChecked(){
        if ( numbers == null) return;
        for (WxNumber number : numbers) {
            if ( number.isChecked()){
                number.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        if ( numbers==null){
            return 0;
        }
        return numbers.size();
    }
    @Override
    public Object getItem(int pos) {
        if ( numbers==null){
            return null;
        }
        return numbers.get(pos);
    }
    @Override
    public long getItemId(int pos) {
        return pos;
    }
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if ( convertView == null ){
            convertView = inflater.inflate( rowLayout,null );
        }
        final WxNumber number= (WxNumber) getItem(pos);
        final TextView tv = (TextView) convertView.findViewById(R.id.rowWxNumberView);
        final CheckBox cb = (CheckBox) convertView.findViewById(R.id.cbWxNumber01);
        WxRowHolder wxRowHolder = new WxRowHolder(tv,cb);
        
        // A fresh holder is set on every bind so the activity's row click can reach this row's
        // checkbox.
        convertView.setTag(wxRowHolder);
        // The listener reads its WxNumber from the checkbox tag at click time instead of capturing
        // it, so a recycled row acts on the item it now shows. The checkbox has already flipped
        // when onClick runs, so its state is copied into the model after any clearing.
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( singleSelection){
                    clearChecked();
                }
                CheckBox cbi = (CheckBox)view;
                WxNumber number = (WxNumber)cbi.getTag();
                number.setChecked(cbi.isChecked());
            }
        });
        cb.setTag( number);
        cb.setChecked(number.isChecked());
        tv.setText(number.getNumber());
        return convertView;
    }
}
