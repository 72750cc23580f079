/*
 * Binds each CustomData item to a row inflated from R.layout.list, showing its two texts and check
 * state, and passes row clicks on to a MapsActivity. getView reuses a recycled row when one is
 * given, tags the checkbox and image button with the row position, and their click listeners read
 * that tag back so MapsActivity.Check or MapsActivity.Next knows which item was touched. MapsActiv
 * must be called with the activity before any click arrives, since both listeners call through
 * mapActiv.
 */
package com.lorlanix.streetviewplus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

//ListViewのカスタマイズ用

//ArrayAdapter<( )>の( )の中はデータ型を指定する。
//データ型には自作したデータクラス(CustomData)を指定することができる。
public class CustomAdapter extends ArrayAdapter<CustomData> {

	private MapsActivity mapActiv;

    // レイアウトXMLをロードするためのオブジェクトを保持するためのインスタンス変数.
	private LayoutInflater layoutInflater_;

	public void MapsActiv(MapsActivity activ){
		mapActiv = activ;
	}

	//コンストラクタ（構築子）オブジェクトを作るとき呼び出される。
 	public CustomAdapter(Context context, int textViewResourceId, List<CustomData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

 	//すべての項目が表示されるときに呼び出される。
    // [in] position : どの項目表示するかのポジション
    // [in] convertView : 表示に時に再利用されるView。null の場合は new する
    // [in] parent : inflate するレイアウトに指定する親ViewGroup。そんなに使わないけど。
 	@Override
 	public View getView(int position, View convertView, ViewGroup parent) {

 		//表示するデータを取得
        CustomData item = getItem(position);

        // 表示に使用する Viewはこれだ
        View viewToUse = null;

        //convertView 再利用できそうなら再利用
        if (convertView == null) {
            // 各 list_row の View のレイアウトを指定する
            viewToUse = layoutInflater_.inflate(R.layout.list, null);
        } else {
            // 再利用! やったね!
            viewToUse = convertView;
        }

        //項目にテキストを表示
        TextView text1 = (TextView)viewToUse.findViewById(R.id.text1);
        text1.setText(item.getTextData1());
        CheckBox checkbox = (CheckBox)viewToUse.findViewById(R.id.checkbox);

        // Tagging with the current position means a row reused for, say, position 5 reports 5 on
        // click, not the position it showed before.
        checkbox.setTag(position);// タグをつけれるらしい。とりあえずものをいれる箱っぽい。
        // The check state is reset from the data on every bind, because a reused row would
        // otherwise keep the previous item's tick.
        checkbox.setChecked(item.getCheckBox());
        checkbox.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v){
            int no = (Integer) v.getTag();// int型にキャスト。
            // isChecked is read after the click has already toggled the box, so the activity gets
            // the new value; the item's own flag is not changed here.
            mapActiv.Check(no, ((CheckBox)v).isChecked());
        	}
        });

        //項目にテキストを表示
        TextView text = (TextView)viewToUse.findViewById(R.id.text);
        text.setText(item.getTextData());

        //小メモ）widgetによって書き換える方法が違っているので、それぞれの書き方で変更する
        ImageButton imageButton = (ImageButton)viewToUse.findViewById(R.id.imgbtn);
        // Same tag scheme as the checkbox, so the button reports the position this row is
        // currently bound to.
        imageButton.setTag(position);
        imageButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v){
    		int no = (Integer) v.getTag();// int型にキャスト。
    		mapActiv.Next(no);
        	}
        });

        //作成したリストを返す
        return viewToUse;
 	}
}
