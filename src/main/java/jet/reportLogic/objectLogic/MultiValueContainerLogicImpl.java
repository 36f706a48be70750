package jet.reportLogic.objectLogic;

import java.util.Vector;

import jet.report.JetRptField;
import jet.report.JetRptMultiValueContainer;
import jet.report.JetRptTextField;
import jet.report.mode.JetRptMode;

/**
 * Edits the fields of a JetRptMultiValueContainer. Fields are added and removed through
 * basicComponentLogic, and labels are set through modeRendererLogic. Most methods return the same
 * mvc they were given.
 */
class MultiValueContainerLogicImpl extends DataContainerLogicImpl implements MultiValueContainerLogic {

	ModeRendererLogic modeRendererLogic;
	
	
	/**
	 * コンストラクタ
	 * */
	MultiValueContainerLogicImpl() {
		super();
		modeRendererLogic = ObjectLogicFactory.getModeRendererLogic();
	}
	
	
	/**
	 * JetRptMultiValueContainerを新規に作成します。
	 * 作成したコンテナは編集可能状態に設定され、
	 * 指定した種類のモードが付加されます。
	 *
	 * @param bType
	 * 		モードの種類（サポートするのは 9, 8）
	 * @return 作成したJetRptMultiValueContainerを返します。
	 * 		サポート外の種類の場合はnullを返します。
	 * */
	public JetRptMultiValueContainer createMultiValueContainer(int bType) {
		// Kinds 9 and 8 are built the same way: an editable container whose refMode holds the mode
		// created for that kind. Any other kind creates nothing and returns null.
		switch(bType) {
		case 9:
			JetRptMultiValueContainer mvc = new JetRptMultiValueContainer();
			mvc.setEditable();
			JetRptMode mode = (JetRptMode)modeRendererLogic.createMode(bType);
			mvc.refMode.setObject(mode);
			return mvc;
		case 8:
			JetRptMultiValueContainer detail = new JetRptMultiValueContainer();
			detail.setEditable();
			JetRptMode md = (JetRptMode)modeRendererLogic.createMode(bType);
			detail.refMode.setObject(md);
			return detail;
		default:
			return null;
		}				
	}
	
	/**
	 * mvcにフィールドを挿入します。
	 * @param mvc
	 * 		フィールドを挿入するJetRptMultiValueContainer
	 * @param string
	 * 		作成するフィールドに渡す文字列
	 * @param lang
	 * 		フィールドの種類（60, 59 の場合は何も挿入しない）
	 * @param style
	 * 		フィールドのスタイル
	 * @return 終始JetRptMultiValueContainerを返します。
	 * */
	public JetRptMultiValueContainer insertAField(JetRptMultiValueContainer mvc, String string, int lang) {
		// Style 0 and index -1 are the defaults, and -1 appends the field at the end.
		return insertAField(mvc, string, lang, 0, -1);
	}
	public JetRptMultiValueContainer insertAField(JetRptMultiValueContainer mvc, String string, int lang, int style) {
		return insertAField(mvc, string, lang, style, -1);
	}
	public JetRptMultiValueContainer insertAField(JetRptMultiValueContainer mvc, String string, int lang, int style, int index) {
		JetRptField jetRptField;
		// lang is the kind of field. For 60 and 59 mvc is returned unchanged; any other value
		// creates a field of that kind.
		if(lang == 60) {
			return mvc;
		}
		else if(lang == 59) {
			return mvc;
		}
		else {
			jetRptField = simpleComponentLogic.createSimpleField(string, lang, style);
		}
				
		// An index outside the current children falls back to -1 and appends, including an index
		// equal to the child count. With 3 children, index 3 and index 7 both add the field as the
		// fourth.
		if (index >= 0 && index < mvc.getChildren().size()) {
			basicComponentLogic.add(mvc, jetRptField, index);
		}
		else {
			basicComponentLogic.add(mvc, jetRptField, -1);
		}

		return mvc;		
	}
	
	/**
	 * mvcから不要なフィールドを抜きます。
	 *
	 * @param mvc
	 * 		フィールドを抜くJetRptMultiValueContainer
	 * @param jetrFld
	 * 		抜きたいフィールド
	 * @return 終始JetRptMultiValueContainerを返します。
	 * */
	public JetRptMultiValueContainer removeAField(JetRptMultiValueContainer mvc, JetRptField jetrFld) {
		// mvc is not consulted here; the field is removed through basicComponentLogic alone.
		basicComponentLogic.remove(jetrFld);		
		return mvc;
	}
	
	/**
	 * mvcから不要なフィールドを抜きます。
	 *
	 * @param mvc
	 * 		フィールドを抜くJetRptMultiValueContainer
	 * @param pos
	 * 		抜きたいフィールドがmvc内部のどこにあるか
	 * @return 終始JetRptMultiValueContainerを返します。
	 * */
	public JetRptMultiValueContainer removeAField(JetRptMultiValueContainer mvc, int pos) {
		Vector v = mvc.getChildren();
		int size = v.size();			// 行数
		// A position outside 0..size-1 removes nothing.
		if (pos >=0 && pos < size) {
			JetRptField jetrFld = (JetRptField)v.get(pos);
			basicComponentLogic.remove(jetrFld);
		}
		return mvc;
	}	

	/**
	 * mvc内のフィールドの順番を変えます。
	 *
	 * @param mvc
	 * 		フィールドの順番を変えるJetRptMultiValueContainer
	 * @param jetrFld
	 * 		順番を変えたいフィールド
	 * @param newIndex
	 * 		新たにmvc内部のどの位置に置くか
	 * @return 終始JetRptMultiValueContainerを返します。
	 * */
	public JetRptMultiValueContainer moveField(JetRptMultiValueContainer mvc, JetRptField jetrFld, int newIndex) {		
		int oldIndex = jetrFld.getIndexInChildren();

		// 同じ位置へ移動の場合は何もしない
		if( oldIndex < 0
		 		|| (newIndex == oldIndex))
			return mvc;

		// The field ends up directly after the child that sat at newIndex before the move. It is
		// inserted first, while newIndex still refers to the original order, and the old entry is
		// removed afterwards. oldIndex is stepped by one when the insert landed at or before it.
		// With [A,B,C,D], moving A (0) to 2 inserts at 3 and removes 0, giving [B,C,A,D]. Moving D
		// (3) to 0 inserts at 1 and removes 4, giving [A,D,B,C]. A negative newIndex, or one at or
		// past the last child, appends.
		Vector v = mvc.getChildren();
		int size = v.size();			// 行数

		// ※ 1 add a field object to the new position.
		if (newIndex >= 0 && (newIndex+1) < size) {
			v.insertElementAt(jetrFld, newIndex+1);		// 挿入
			// 挿入位置が元の位置以前なら、元のフィールドは一つ後ろにずれる
			if ((newIndex+1) <= oldIndex)
				oldIndex++;
		}
		else {
			v.addElement(jetrFld);
		}
		// ※ 2 remove the field from the old position.
		v.remove(oldIndex);									// 削除

		return mvc;
	}
	/**
	 * mvc内のフィールドの順番を変えます。
	 * （こちらは位置の情報を持ってフィールドを指定するメソッド）
	 * */	
	public JetRptMultiValueContainer moveField(JetRptMultiValueContainer mvc, int oldIndex, int newIndex) {		
		// 同じ位置へ移動の場合は何もしない
		if( oldIndex < 0
		 		|| (newIndex == oldIndex))
			return mvc;

		Vector v = mvc.getChildren();
		int size = v.size();			// 行数
		// ※ 1 add a field object to the new position.
		JetRptField jetrFld = (JetRptField)v.get(oldIndex);	// 位置変更前のフィールドのインスタンス記録
		if (newIndex >= 0 && (newIndex+1) < size) {
			v.insertElementAt(jetrFld, newIndex+1);				// 挿入
			// 挿入位置が元の位置以前なら、元のフィールドは一つ後ろにずれる
			if ((newIndex+1) <= oldIndex)
				oldIndex++;
		}
		else {
			v.addElement(jetrFld);
		}
		// ※ 2 remove the field from the old position.
		v.remove(oldIndex);									// 削除
		
		return mvc;
	}
	
	/**
	 * mvc内のフィールドのラベル値（Stringを持つテキスト）を変えます。
	 *
	 * @param mvc
	 * 		フィールドのラベル値を変えるJetRptMultiValueContainer
	 * @param jetrFld
	 * 		ラベル値を変えたいフィールド
	 * @param newLabel
	 * 		新たにフィールドが持つべきラベルのString
	 * @return 終始JetRptMultiValueContainerを返します。
	 * */
	public JetRptMultiValueContainer changeFieldLabel(JetRptMultiValueContainer mvc, JetRptField jetrFld, String newLabel) {
		// A text field keeps its label in the DispTextInfo render property; any other field keeps
		// it in format.
		if(jetrFld instanceof JetRptTextField) {
			modeRendererLogic.setRenderProperty(jetrFld,  "DispTextInfo" ,newLabel, false);
			
		}
		else {
			jetrFld.format.set(newLabel);
		
		}
		return mvc;
	}

	/**
	 * mvc内のフィールドのラベル値（Stringを持つテキスト）を変えます。
	 * （こちらは位置の情報を持ってフィールドを指定するメソッド）
	 * @param mvc
	 * 		フィールドのラベル値を変えるJetRptMultiValueContainer
	 * @param pos
	 * 		ラベル値を変えたいフィールドが持つmvc内部の位置
	 * @param newLabel
	 * 		新たにフィールドが持つべきラベルのString
	 * @return	終始JetRptMultiValueContainerを返します。
	 */
	public JetRptMultiValueContainer changeFieldLabel(JetRptMultiValueContainer mvc, int pos, String newLabel) {
		Vector v = mvc.getChildren();
		int size = v.size();			// 行数
		if (pos >=0 && pos < size) {
			JetRptField jetrFld = (JetRptField)v.get(pos);
			return changeFieldLabel(mvc,jetrFld,newLabel);
		}
		return mvc;
	}

	/**
	 * mvc内のフィールドの計算値を変えます。
	 *
	 * @param mvc
	 * 		フィールドの計算値を変えるJetRptMultiValueContainer
	 * @param jetrFld
	 * 		計算値を変えたいフィールド
	 * @param strValue
	 * 		新たにフィールドが持つべき計算値のString
	 * @return 終始JetRptMultiValueContainerを返します。
	 * */
	public JetRptMultiValueContainer changeFieldValue(JetRptMultiValueContainer mvc, JetRptField jetrFld, String strValue) {
		// Only text fields take a value; for any other field this does nothing.
		if(jetrFld instanceof JetRptTextField) {
			JetRptTextField textFld = (JetRptTextField)jetrFld;
			textFld.text.set(strValue);
		}
		return mvc;

	}

	/**
	 * mvc内のフィールドの計算値を変えます。
	 * （こちらは位置の情報を持ってフィールドを指定するメソッド）
	 * @param mvc
	 * 		フィールドの計算値を変えるJetRptMultiValueContainer
	 * @param pos
	 * 		計算値を変えたいフィールドが持つmvc内部の位置
	 * @param strValue
	 * 		新たにフィールドが持つべき計算値のString
	 * @return	終始JetRptMultiValueContainerを返します。
	 */
	public JetRptMultiValueContainer changeFieldValue(JetRptMultiValueContainer mvc, int pos, String strValue) {
		Vector v = mvc.getChildren();
		int size = v.size();			// 行数
		if (pos >=0 && pos < size) {
			JetRptField jetrFld = (JetRptField)v.get(pos);
			return changeFieldValue(mvc,jetrFld,strValue);
		}
		return mvc;

	}
	
	
	/**
	 * mvc内の全てのフィールドを取り除き、与えられた配列中の
	 * フィールドをmvcに追加します。
	 *
	 * @param mvc
	 * 		内容を変えたいJetRptMultiValueContainer
	 * @param v
	 * 		mvcに新しく加えるフィールドの配列。
	 * 		JetRptField以外の要素は無視されます。
	 * @return	mvcから取り除いたフィールドの配列を返します。
	 */
	public Vector formatMultiValueContainer(JetRptMultiValueContainer mvc, Vector v) {
		// mvcを再定義する前に、現在mvcが保持しているフィールドの配列を一旦記録
		Vector oldFieldsArray = new Vector();
		Vector fieldsArray = mvc.getChildren();
		int size = fieldsArray.size();			// 行数
		// Every pass reads index 0, so this relies on remove taking the field out of mvc's
		// children. The returned vector keeps the old fields in their original order.
		while(size > 0) {
			oldFieldsArray.add(fieldsArray.get(0));
			basicComponentLogic.remove((JetRptField)fieldsArray.get(0));
			size--;
		}
		
		// v must not be null. Elements that are not JetRptField are skipped, and the rest are
		// appended in the given order.
		size = v.size();
		for(int i=0; i<size; i++) {
			Object designObj = v.get(i);

			if(!(designObj instanceof JetRptField)) {
				continue;
			}

			// JetRptPart保持分は無視し、JetRptField保持分のみ、mvcに追加
			JetRptField jetrptfield = (JetRptField)designObj;
			basicComponentLogic.add(mvc, jetrptfield);
		}

		return oldFieldsArray;
	}
	/**
	 * 後処理フック
	 * */
	public void  hookOfFieldInMultivalueContainer(JetRptField jetrptfield) {
			 // Override this method if you need.
	}
	
	/**
	 * mvc内の全てのフィールドを取り除き、与えられたラベル、文字列、種類の
	 * 配列からフィールドを作成してmvcに追加します。
	 * 配列の長さが揃っていない場合は何もしません。
	 * 
	 * */
	public JetRptMultiValueContainer formatMultiValueContainer(JetRptMultiValueContainer mvc, Vector textVec, Vector langVec, Vector styleVec) {

		// configuration check.
		int textsize = (textVec == null) ? 0 : textVec.size();
		int langSize = (langVec == null) ? 0 : langVec.size();
		int styleSize = (styleVec == null) ? 0 : styleVec.size();
		// A null vector counts as length 0, so three null vectors pass this check and still clear
		// mvc. Any length mismatch returns before anything is removed.
		if( !(textsize==langSize && langSize == styleSize ))
			return mvc;
				
		Vector v = mvc.getChildren();
		int size = v.size();			// 行数
		while(size > 0) {
			basicComponentLogic.remove((JetRptField)v.get(0));
			size--;
		}
		
		JetRptField jetRptField;
		for(int i=0; i<textsize; i++) {

			// Each styleVec element must be an Integer and serves as the field kind; 60 and 59
			// produce no field. The langVec element must be a String and is what createSimpleField
			// receives. The textVec element becomes the label. For example, styleVec [60, k] with
			// two entries yields one field, built from the second entry.
			int lang = ((Integer)styleVec.get(i)).intValue();			
			if( lang == 60) {
				continue;
			}
			else if( lang == 59) {
				continue;
			}
			else {
				jetRptField =  simpleComponentLogic.createSimpleField( (String)langVec.get(i), lang);
			}
			
			if(jetRptField instanceof JetRptTextField) {
				modeRendererLogic.setRenderProperty(jetRptField, "DispTextInfo", (String)textVec.get(i), false);
				
			}
			else {
				jetRptField.format.set((String)textVec.get(i));
			
			}
								
			basicComponentLogic.add(mvc, jetRptField);
		}
		
		return mvc;

	}

	
}
