package jet.reportLogic.objectLogic;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptGroupPanel;
import jet.report.navigator.JetRptIndexArea;
import jet.report.navigator.JetRptNavigator;
import jet.report.navigator.NavigatorAttacher;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableGroup;

/**
 * Builds navigators, attaches one to a group or detail part, and handles navigation buttons. Each
 * button action runs between the part's current block index and its navigator.
 */
class NavigatorLogicImpl extends DataContainerLogicImpl  implements NavigatorLogic {

	
	/**
	 * コンストラクタ
	 * */
	NavigatorLogicImpl() {
		super();
	}

	/**
	 * JetRptNavigatorを作成します。
	 * @param fields
	 * 		Navigator内のラベルやボタン
	 * @param position
	 * 		インデックスエリアの挿入位置（範囲外の場合は末尾）
	 * @return	終始JetRptNavigatorを返します。
	 */
	public JetRptNavigator createNavigator(JetRptField[] fields,int position) {
		
		JetRptIndexArea jetIA = new JetRptIndexArea();

		JetRptNavigator jet = new JetRptNavigator();

		// 先ず今後の手続きの対象とするJetpartの属性を設定
		jetIA.setEditable();
		jet.setEditable();

		// fieldsがnullの場合、indexAreaのみのナビゲーターを返す。
		// fieldsが空の場合、indexAreaのみのナビゲーターを返す。
		if (fields == null) {
			basicComponentLogic.add(jet, jetIA, -1);
			return jet;
		}

		int size = fields.length;		// fieldsの長さ
		
		for (int i=0; i<size ; i++) {
			basicComponentLogic.add(jet, fields[i], -1);
		}
		
		// Fields are added in array order before the index area is placed, so position counts
		// among the fields only. If position is not below fields.length, the index area is
		// appended. With 3 fields, position 1 gives [f0, index area, f1, f2], while position 3 or
		// -1 puts the index area last.
		if (position < size && position >=0) {
			basicComponentLogic.add(jet, jetIA, position);
		} else {
			basicComponentLogic.add(jet, jetIA, -1);
		}
		
		return jet;
	}
	
	
	/**
	 * JetRptNavigatorを作成します。
	 * ここではインデックスアリアーを持たない。
	 * @param fields
	 * 		Navigator内のラベルやボタン
	 * @return	作成したJetRptNavigatorを返します。
	 * 		fieldsがnullまたは空の場合はnullを返します。
	 */
	
	public JetRptNavigator createNavigator(JetRptField[] fields) {

		// fieldsがnullの場合、nullを返す。
		if (fields == null) 
			return null;
		// fieldsが空の場合、nullを返す。
		int fieldcnt = fields.length;		// fieldsの長さ
		// No index area is added here, unlike the two-argument overload.
		if (fieldcnt==0)
			return null;

		JetRptNavigator jet = new JetRptNavigator();

		// 先ず今後の手続きの対象とするJetpartの属性を設定
		jet.setEditable();
		
		for (int i=0; i<fieldcnt ; i++) {
			basicComponentLogic.add(jet, fields[i], -1);
		}
		
		return jet;
	}
	
	
	
	/**
	 * JetRptNavigatorにインデックスエリアを挿入します。
	 * @param jet
	 * 		JetRptNavigator
	 * @param position
	 * 		インデックスエリアの挿入位置（範囲外の場合は末尾）
	 * @return	終始JetRptNavigatorを返します。
	 */
	public JetRptNavigator appendIndexAreaToNavigator(JetRptNavigator jet,int position) {
		
		JetRptIndexArea jetIA = new JetRptIndexArea();
		
		jetIA.setEditable();
		// Here position may also equal the child count, which lands at the end as well. Anything
		// outside 0..size appends.
		if(position >= 0 && position <= jet.getChildren().size()) { 
			basicComponentLogic.add(jet, jetIA, position);
		} else {
			basicComponentLogic.add(jet, jetIA, -1);
		}

		return jet;
	}
	
	
	
	
	
	/**
	 * グループjetGrp にナビゲータnavigatorを貼り付けます。
	 * @param jetGrp 
	 *			設定を行うグループパートオブジェクト
	 * @param navigator
	 * 		グループに接着したいナビゲータオブジェクト
	 * @return	貼り付けたJetRptNavigatorを返します。
	 * 		既にGroupにNvigatorがある場合は、 旧Navigatorを返します。
	 * 		貼り付けられなかった場合はnullを返します。
	 */
	public JetRptNavigator attachNavigator(JetRptTableGroup jetGrp,JetRptNavigator navigator) {
		if( navigator == null)
			return navigator;
		// A part holds at most one navigator through this method. If getNavigator finds one,
		// navigator is not attached and the existing one is returned. Callers can tell the outcome
		// by identity: getting navigator back means it was attached. Another navigator means one was
		// already there. null means navigator was null or resetIndexArea refused.
		JetRptNavigator jet = getNavigator(jetGrp);
		if( jet == null) {
			// The index area is reset to the part's current block before the navigator is added.
			// When resetIndexArea returns false, nothing is added and null comes back, since jet
			// is null on this path.
			if(navigator.resetIndexArea(jetGrp.currentBlockIndex.intValue())) {
				basicComponentLogic.add(jetGrp, navigator);
			}
			else {
				// 設置できなかったので、そのことを伝える。
				return jet;
			}
			return navigator;
		}
		// 既にグループにナビゲータが付加されているの場合は、何もせずに旧ナビゲータを返します。
		return jet;
	}
	
	/**
	 * 明細jetDtg にナビゲータnavigatorを貼り付けます。
	 * @param jetDtg 
	 *			設定を行う明細パートオブジェクト
	 * @param navigator
	 * 		明細に接着したいナビゲータオブジェクト
	 * @return	DetailにNvigatorを設定した場合は、そのナビゲータを返します。
	 * 		既にDetailにNvigatorがある場合は、 旧Navigatorを返します。
	 * 		貼り付けられなかった場合はnullを返します。
	 */
	public JetRptNavigator attachNavigator(JetRptTableDetail jetDtg,JetRptNavigator navigator) {
		if( navigator == null)
			return navigator;
		
		// Same rules as the JetRptTableGroup overload.
		JetRptNavigator jet = getNavigator(jetDtg);
		if( jet == null) {
			
			if(navigator.resetIndexArea( jetDtg.currentBlockIndex.intValue())) {
				basicComponentLogic.add(jetDtg, navigator);
			}
			else {
				// 設置できなかったので、そのことを伝える。
				return jet;
			}
			return navigator;
		}
		// 既にDetail オブジェクトにナビゲータが付加されているの場合は、何もせずに旧ナビゲータを返します。
		return jet;
	}
		
	/**
	 * グループjetGrp にナビゲータnavigatorを貼り付けます。
	 * @param jetGrp 
	 *			設定を行うグループパートオブジェクト
	 * @param navigator
	 * 		グループに接着したいナビゲータオブジェクト
	 * @return	貼り付けたJetRptNavigatorを返します。
	 * 		既にGroupにNvigatorがある場合は、 旧Navigatorを返します。
	 * 		貼り付けられなかった場合はnullを返します。
	 */
	public JetRptNavigator attachNavigator(JetRptGroupPanel jetGrp,JetRptNavigator navigator) {
		if( navigator == null)
			return navigator;
		// Same rules as the JetRptTableGroup overload.
		JetRptNavigator jet = getNavigator(jetGrp);
		if( jet == null) {
			if(navigator.resetIndexArea( jetGrp.currentBlockIndex.intValue())) {
				basicComponentLogic.add(jetGrp, navigator);
			}
			else {
				// 設置できなかったので、そのことを伝える。
				return jet;
			}
				return navigator;
		}
		// 既にグループJetRptGroupPanel にナビゲータが付加されているの場合は、何もせずに旧ナビゲータを返します。
		return jet;
	}
	
	/**
	 * 明細jetDtg にナビゲータnavigatorを貼り付けます。
	 * @param jetDtg 
	 *			設定を行う明細パートオブジェクト
	 * @param navigator
	 * 		明細に接着したいナビゲータオブジェクト
	 * @return	貼り付けたJetRptNavigatorを返します。
	 * 		既にDetailにNvigatorがある場合は、 旧Navigatorを返します。
	 * 		貼り付けられなかった場合はnullを返します。
	 */
	public JetRptNavigator attachNavigator(JetRptDetailPanel jetDtg,JetRptNavigator navigator) {
		if( navigator == null)
			return navigator;
		
		// Same rules as the JetRptTableGroup overload.
		JetRptNavigator jet = getNavigator(jetDtg);
		if( jet == null) {
			
			if(navigator.resetIndexArea( jetDtg.currentBlockIndex.intValue())) {
				basicComponentLogic.add(jetDtg, navigator);
			}
			else {
				// 設置できなかったので、そのことを伝える。
				return jet;
			}
	
			return navigator;
		}
		// 既にDetail オブジェクトにナビゲータが付加されているの場合は、何もせずに旧ナビゲータを返します。
		return jet;
	}


		public JetRptNavigator attachNavigator(NavigatorAttacher target,JetRptNavigator navigator) {
			if( navigator == null)
				return navigator;
			JetRptNavigator jet = getNavigator(target);
			if( jet == null) {
				
				// Unlike the part overloads, the reset also gets the target's total block or page
				// count.
				if(navigator.resetIndexArea( target.getCurrentIndex(), target.getTotalBlockOrPage())) {
					basicComponentLogic.add(target, navigator);
				}
				else {
					// 設置できなかったので、そのことを伝える。
					return jet;
				}
		
				return navigator;
			}
			// 既にナビゲータが付加されているの場合は、何もせずに旧ナビゲータを返します。
			return jet;		
		}		
	
	
	/**
	 * 次のボタン.が選択された時の 処理を行います。
	 * @param jetDtg 
	 *			設定を行う明細パートオブジェクト
	 * @return	終始jetDtgを返します。
	 */
	public JetRptDetailPanel onNextAction( JetRptDetailPanel jetDtg) {
		// The navigator's index is set from the part first, so the action works from the part's
		// current block rather than whatever the navigator last held. The result is then written
		// back to currentBlockIndex. With no navigator the part is left unchanged.
		JetRptNavigator jet = getNavigator(jetDtg);
		if( jet != null) {
			jet.setCurrentIndex( jetDtg.currentBlockIndex.intValue());
			jetDtg.currentBlockIndex.set(jet.onNextAction());
		}
		return jetDtg;				
	}
	
	/**
	 * 最初のボタン.が選択された時の 処理を行います。
	 * @param jetDtg 
	 *			設定を行う明細パートオブジェクト
	 * @return	終始jetDtgを返します。
	 */
	public JetRptDetailPanel onFirstAction( JetRptDetailPanel jetDtg) {
		JetRptNavigator jet = getNavigator(jetDtg);
		if( jet != null) {
			jet.setCurrentIndex( jetDtg.currentBlockIndex.intValue());
			jetDtg.currentBlockIndex.set(jet.onFirstAction());
		}
		return jetDtg;		
	}

	/**
	 * 一つ前のボタン.が選択された時の 処理を行います。
	 * @param jetDtg 
	 *			設定を行う明細パートオブジェクト
	 * @return	終始jetDtgを返します。
	 */
	public JetRptDetailPanel onPreviousAction( JetRptDetailPanel jetDtg) {
		JetRptNavigator jet = getNavigator(jetDtg);
		if( jet != null) {
			jet.setCurrentIndex( jetDtg.currentBlockIndex.intValue());
			jetDtg.currentBlockIndex.set(jet.onPreviousAction());
		}
		return jetDtg;				
	}

	/**
	 * 一番最後のボタン.が選択された時の 処理を行います。
	 * @param jetDtg 
	 *			設定を行う明細パートオブジェクト
	 * @return	終始jetDtgを返します。
	 */
	public JetRptDetailPanel onLastAction( JetRptDetailPanel jetDtg) {
		JetRptNavigator jet = getNavigator(jetDtg);
		if( jet != null) {
			jet.setCurrentIndex( jetDtg.currentBlockIndex.intValue());
			jetDtg.currentBlockIndex.set(jet.onLastAction());
		}
		return jetDtg;		
	}

	/**
	 * 数字ボタン.が選択された時の 処理を行います。
	 * 例：[1][2][3][4][5]のボタンの内の[5]がクリックされたなど
	 * @param jetDtg 
	 *			設定を行う明細パートオブジェクト
	 * @param clickIndex	
	 * 			どのボタンがクリックされたか。
	 * @return	終始jetDtgを返します。
	 */
	public JetRptDetailPanel onGotoNAction( JetRptDetailPanel jetDtg,int clickIndex) {
		JetRptNavigator jet = getNavigator(jetDtg);
		if( jet != null) {
			jet.setCurrentIndex( jetDtg.currentBlockIndex.intValue());
			// The index returned by clickOnIndexOfItem becomes the part's current block.
			jetDtg.currentBlockIndex.set(jet.clickOnIndexOfItem(clickIndex));
		}
		return jetDtg;		
	}
	
	/**
	 * そのパートが持つナビゲータを返す
	 * @return	既にナビゲータが入っている場合は、そのナビゲータを返す。
	 * 		ない場合は、nullを返す。
	 * */
	protected JetRptNavigator getNavigator(JetContainable target) {
		// Only the first JetRptNavigator child counts. null means the part has none, which makes
		// every action a no-op.
		Vector v = target.getChildren();
		int size = v.size();
		// JetRptNavigator であれば、即。
		for(int i=0; i<size; i++) {
			Object o = v.get(i);
			if( (o instanceof JetRptNavigator)
		 			) {
				return (JetRptNavigator)o;
			}
		}
		return null;
	}	

	
	/**
	 * 最初のボタン.が選択された時の 処理を行います。
	 * @param jetGrp 
	 *			設定を行うグループパートオブジェクト
	 * @return	終始jetGrpを返します。
	 */
	public JetRptGroupPanel onFirstAction( JetRptGroupPanel jetGrp) {
		// Same order as the detail panel actions: sync the navigator from currentBlockIndex, run
		// the action, then store its result.
		JetRptNavigator jet = getNavigator(jetGrp);
		if( jet != null) {
			jet.setCurrentIndex( jetGrp.currentBlockIndex.intValue());
			jetGrp.currentBlockIndex.set(jet.onFirstAction());
		}
		return jetGrp;		
	}

	/**
	 * 一つ前のボタン.が選択された時の 処理を行います。
	 * @param jetGrp 
	 *			設定を行うグループパートオブジェクト
	 * @return	終始jetGrpを返します。
	 */
	public JetRptGroupPanel onPreviousAction( JetRptGroupPanel jetGrp) {
		JetRptNavigator jet = getNavigator(jetGrp);
		if( jet != null) {
			jet.setCurrentIndex( jetGrp.currentBlockIndex.intValue());
			jetGrp.currentBlockIndex.set(jet.onPreviousAction());
		}
		return jetGrp;				
	}

	/**
	 * 一番最後のボタン.が選択された時の 処理を行います。
	 * @param jetGrp 
	 *			設定を行うグループパートオブジェクト
	 * @return	終始jetGrpを返します。
	 */
	public JetRptGroupPanel onLastAction( JetRptGroupPanel jetGrp) {
		JetRptNavigator jet = getNavigator(jetGrp);
		if( jet != null) {
			jet.setCurrentIndex( jetGrp.currentBlockIndex.intValue());
			jetGrp.currentBlockIndex.set(jet.onLastAction());
		}
		return jetGrp;				
	}

	/**
	 * 次のボタン.が選択された時の 処理を行います。
	 * @param jetGrp 
	 *			設定を行うグループパートオブジェクト
	 * @return	終始jetGrpを返します。
	 */
	public JetRptGroupPanel onNextAction( JetRptGroupPanel jetGrp) {
		JetRptNavigator jet = getNavigator(jetGrp);
		if( jet != null) {
			jet.setCurrentIndex( jetGrp.currentBlockIndex.intValue());
			jetGrp.currentBlockIndex.set(jet.onNextAction());
		}
		return jetGrp;				
	}

	/**
	 * 数字ボタン.が選択された時の 処理を行います。
	 * 例：[1][2][3][4][5]のボタンの内の[5]がクリックされたなど
	 * @param jetGrp 
	 *			設定を行うグループパートオブジェクト
	 * @param clickIndex	
	 * 			どのボタンがクリックされたか。
	 * @return	終始jetGrpを返します。
	 */
	public JetRptGroupPanel onGotoNAction( JetRptGroupPanel jetGrp,int clickIndex) {
		JetRptNavigator jet = getNavigator(jetGrp);
		if( jet != null) {
			jet.setCurrentIndex( jetGrp.currentBlockIndex.intValue());
			jetGrp.currentBlockIndex.set(jet.clickOnIndexOfItem(clickIndex));
		}
		return jetGrp;						
	}

	/**
	 * 最初のボタン.が選択された時の 処理を行います。
	 * @param jetGrp 
	 *			設定を行うグループパートオブジェクト
	 * @return	終始jetGrpを返します。
	 */
	public JetRptTableGroup onFirstAction( JetRptTableGroup jetGrp) {
		// Same sync, act and store order, applied to a table group.
		JetRptNavigator jet = getNavigator(jetGrp);
		if( jet != null) {
			jet.setCurrentIndex( jetGrp.currentBlockIndex.intValue());
			jetGrp.currentBlockIndex.set(jet.onFirstAction());
		}
		return jetGrp;						
	}

	/**
	 * 一つ前のボタン.が選択された時の 処理を行います。
	 * @param jetGrp 
	 *			設定を行うグループパートオブジェクト
	 * @return	終始jetGrpを返します。
	 */
	public JetRptTableGroup onPreviousAction( JetRptTableGroup jetGrp) {
		JetRptNavigator jet = getNavigator(jetGrp);
		if( jet != null) {
			jet.setCurrentIndex( jetGrp.currentBlockIndex.intValue());
			jetGrp.currentBlockIndex.set(jet.onPreviousAction());
		}
		return jetGrp;						
	}

	/**
	 * 一番最後のボタン.が選択された時の 処理を行います。
	 * @param jetGrp 
	 *			設定を行うグループパートオブジェクト
	 * @return	終始jetGrpを返します。
	 */
	public JetRptTableGroup onLastAction( JetRptTableGroup jetGrp) {
		JetRptNavigator jet = getNavigator(jetGrp);
		if( jet != null) {
			jet.setCurrentIndex( jetGrp.currentBlockIndex.intValue());
			jetGrp.currentBlockIndex.set(jet.onLastAction());
		}
		return jetGrp;						
	}

	/**
	 * 次のボタン.が選択された時の 処理を行います。
	 * @param jetGrp 
	 *			設定を行うグループパートオブジェクト
	 * @return	終始jetGrpを返します。
	 */
	public JetRptTableGroup onNextAction( JetRptTableGroup jetGrp) {
		JetRptNavigator jet = getNavigator(jetGrp);
		if( jet != null) {
			jet.setCurrentIndex( jetGrp.currentBlockIndex.intValue());
			jetGrp.currentBlockIndex.set(jet.onNextAction());
		}
		return jetGrp;				
	}

	/**
	 * 数字ボタン.が選択された時の 処理を行います。
	 * 例：[1][2][3][4][5]のボタンの内の[5]がクリックされたなど
	 * @param jetGrp 
	 *			設定を行うグループパートオブジェクト
	 * @param clickIndex	
	 * 			どのボタンがクリックされたか。
	 * @return	終始jetGrpを返します。
	 */
	public JetRptTableGroup onGotoNAction( JetRptTableGroup jetGrp,int clickIndex) {
		JetRptNavigator jet = getNavigator(jetGrp);
		if( jet != null) {
			jet.setCurrentIndex( jetGrp.currentBlockIndex.intValue());
			jetGrp.currentBlockIndex.set(jet.clickOnIndexOfItem(clickIndex));
		}
		return jetGrp;						
	}
	
	/**
	 * 最初のボタン.が選択された時の 処理を行います。
	 * @param jetDtg 
	 *			設定を行う明細パートオブジェクト
	 * @return	終始jetDtgを返します。
	 */
	public JetRptTableDetail onFirstAction( JetRptTableDetail jetDtg) {
	
		// Same sync, act and store order, applied to a table detail.
		JetRptNavigator jet = getNavigator(jetDtg);
		if( jet != null) {
			jet.setCurrentIndex( jetDtg.currentBlockIndex.intValue());
			jetDtg.currentBlockIndex.set(jet.onFirstAction());
		}
		return jetDtg;				
	}

	/**
	 * 一つ前のボタン.が選択された時の 処理を行います。
	 * @param jetDtg 
	 *			設定を行う明細パートオブジェクト
	 * @return	終始jetDtgを返します。
	 */
	public JetRptTableDetail onPreviousAction( JetRptTableDetail jetDtg) {
		JetRptNavigator jet = getNavigator(jetDtg);
		if( jet != null) {
			jet.setCurrentIndex( jetDtg.currentBlockIndex.intValue());
			jetDtg.currentBlockIndex.set(jet.onPreviousAction());
		}
		return jetDtg;						
	}

	/**
	 * 一番最後のボタン.が選択された時の 処理を行います。
	 * @param jetDtg 
	 *			設定を行う明細パートオブジェクト
	 * @return	終始jetDtgを返します。
	 */
	public JetRptTableDetail onLastAction( JetRptTableDetail jetDtg) {
		JetRptNavigator jet = getNavigator(jetDtg);
		if( jet != null) {
			jet.setCurrentIndex( jetDtg.currentBlockIndex.intValue());
			jetDtg.currentBlockIndex.set(jet.onLastAction());
		}					return jetDtg;
				
	}

	/**
	 * 次のボタン.が選択された時の 処理を行います。
	 * @param jetDtg 
	 *			設定を行う明細パートオブジェクト
	 * @return	終始jetDtgを返します。
	 */
	public JetRptTableDetail onNextAction( JetRptTableDetail jetDtg) {
		JetRptNavigator jet = getNavigator(jetDtg);
		if( jet != null) {
			jet.setCurrentIndex( jetDtg.currentBlockIndex.intValue());
			jetDtg.currentBlockIndex.set(jet.onNextAction());
		}
		return jetDtg;
	}

	/**
	 * 数字ボタン.が選択された時の 処理を行います。
	 * 例：[1][2][3][4][5]のボタンの内の[5]がクリックされたなど
	 * @param jetDtg 
	 *			設定を行う明細パートオブジェクト
	 * @param clickIndex	
	 * 			どのボタンがクリックされたか。
	 * @return	終始jetDtgを返します。
	 */
	public JetRptTableDetail onGotoNAction( JetRptTableDetail jetDtg,int clickIndex) {
		JetRptNavigator jet = getNavigator(jetDtg);
		if( jet != null) {
			jet.setCurrentIndex( jetDtg.currentBlockIndex.intValue());
			jetDtg.currentBlockIndex.set(jet.clickOnIndexOfItem(clickIndex));
		}
		return jetDtg;
	}
		
	public NavigatorAttacher onNextAction( NavigatorAttacher target) {
		JetRptNavigator jet =  getNavigator(target);
		if( jet != null) {
			// For an attacher the current index is read and written through getCurrentIndex and
			// setCurrentIndex rather than currentBlockIndex.
			jet.setCurrentIndex( target.getCurrentIndex());
			target.setCurrentIndex(jet.onNextAction());
		}
		return target;		
	}
	
	public NavigatorAttacher onFirstAction( NavigatorAttacher target) {
		JetRptNavigator jet =  getNavigator(target);
		if( jet != null) {
			jet.setCurrentIndex( target.getCurrentIndex());
			target.setCurrentIndex(jet.onFirstAction());
		}
		return target;		
	}



	public NavigatorAttacher onLastAction( NavigatorAttacher target) {
		JetRptNavigator jet =  getNavigator(target);
		if( jet != null) {
			jet.setCurrentIndex( target.getCurrentIndex());
			target.setCurrentIndex(jet.onLastAction());
		}
		return target;		
	}




	/**
	 * 一つ前のボタン.が選択された時の 処理を行います。
	 * */ 
	public NavigatorAttacher onPreviousAction( NavigatorAttacher target) {
		JetRptNavigator jet = getNavigator(target);
		if( jet != null) {
			jet.setCurrentIndex( target.getCurrentIndex());
			target.setCurrentIndex(jet.onPreviousAction());
		}
		return target;
	}


	/**
	 * 数字ボタン.が選択された時の 処理を行います。
	 * 例：[1][2][3][4][5]のボタンの内の[5]がクリックされたなど
	 * @param target 
	 *			設定を行うオブジェクト
	 * @param clickIndex	
	 * 			どのボタンがクリックされたか。
	 * @return	終始targetを返します。
	 */
	public NavigatorAttacher onGotoNAction( NavigatorAttacher target,int clickIndex) {
		JetRptNavigator jet =  getNavigator(target);
		if( jet != null) {
			jet.setCurrentIndex( target.getCurrentIndex());
			target.setCurrentIndex(jet.clickOnIndexOfItem(clickIndex));
		}			
		return target;		
	}

	
	/**
	 * そのオブジェクトが持つナビゲータを返す
	 * @return	既にナビゲータが入っている場合は、そのナビゲータを返す。
	 * 		ない場合は、nullを返す。
	 * */
	protected JetRptNavigator getNavigator(NavigatorAttacher target) {
			// Same first-match scan as the JetContainable overload, over the attacher's children.
			Vector v = target.getChildren();
			int size = v.size();
			// JetRptNavigator であれば、即。
			for(int i=0; i<size; i++) {
				Object o = v.get(i);
				if( (o instanceof JetRptNavigator)
			 			) {
					return (JetRptNavigator)o;
				}
			}
			return null;
	}		
	
	public JetRptIndexArea  onSetDisplayCount( JetRptIndexArea jetIdx, int dispCount) {

		// The count is passed to the index area unchanged, and the same area is returned.
		jetIdx.displayItemCountChanged( dispCount);
		return jetIdx;
	}





}
