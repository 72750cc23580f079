/*
 * Holds one list row's state: two display strings and a check flag, each with its own setter and
 * getter, read by CustomAdapter when a row is bound.
 */
package com.lorlanix.streetviewplus;

//自作したリスト表示クラス「カスタムデータ」

public class CustomData {

	//リストに表示する項目
    private String textData_;
    private String textData1_;
    /**
     * Stays false until setCheckBox is called.
     */
    private boolean bCheck_;

	//テキストデータをセットするメソッド
	public void setTextData1(String text) {
		textData1_ = text;
	}

	//テキストデータを取得するメソッド
	public String getTextData1() {
		return textData1_;
	}

	//bool値をセットするメソッド
	public void setCheckBox(boolean b) {
		bCheck_ = b;
	}

	//bool値を取得するメソッド
	public boolean getCheckBox() {
		return bCheck_;
	}

	//テキストデータをセットするメソッド
	public void setTextData(String text) {
		textData_ = text;
	}

	//テキストデータを取得するメソッド
	public String getTextData() {
		return textData_;
	}
}
