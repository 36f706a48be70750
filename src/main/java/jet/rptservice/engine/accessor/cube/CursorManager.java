/*
 * Keeps one cube cursor per data container instance name, building it on first registration and
 * reusing it afterwards. registerDataContainer creates a CubeView from the engine's cube query and
 * turns the CubeViewInfo descriptors into a CubeViewModel. When a filter expression is given, it
 * narrows the dimensions to members collected from that filter, then hands the view and model to
 * CursorBuilder. getCursor marks an entry in use and rewindCursor resets its dimension cursors and
 * clears that mark, so callers pair the two. preprocess, closeCubeViewCursor and closeAll close
 * cursors and drop entries, logging close failures instead of throwing them.
 */
package jet.rptservice.engine.accessor.cube;

import com.mirevo.util.JRLog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.OperatorToolKit;
import jet.dataengine.api.expression.tuple.IBinaryConditionExpression;
import jet.dataengine.api.expression.tuple.IBinaryLogicExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IParameter;
import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.dataengine.api.schema.olap.cursor.DimensionCursor;
import jet.dataengine.api.schema.olap.cursor.EdgeCursor;
import jet.dataengine.api.schema.olap.enumerations.DimensionStepType;
import jet.dataengine.api.schema.olap.metadata.JMemberList;
import jet.dataengine.api.schema.olap.query.dimensionfilters.MemberListFilter;
import jet.dataengine.api.schema.olap.query.querycoremodel.CubeView;
import jet.dataengine.api.schema.olap.query.querycoremodel.DimensionView;
import jet.dataengine.api.schema.olap.query.querycoremodel.EdgeView;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.accessor.cube.subject.RptDimensionView;
import jet.rptservice.engine.accessor.cube.subject.RptMeasureView;
import jet.rptservice.engine.infocenter.CubeViewInfo;
import jet.rptservice.engine.infocenter.DimensionDesc;
import jet.rptservice.engine.infocenter.ForceExpiredTable;
import jet.rptservice.engine.infocenter.MDimensionDesc;

/**
 * Manage the cursors of the cube views.
 */
public class CursorManager {

	/** The status indicates whether the cube view of the specified dcInsName
	 *  exists in the CursorManager.
	 */
	final public static int STATUS_NOTEXIST = 0;
	/** The status indicates whether the cube view of the specified dcInsName
	 *  exists in the CursorManager.
	 */
	final public static int STATUS_EXIST = 1;

	/**
	 * The only state here: per dcInsName it holds the CubeView, its cursor and the in-use flag set
	 * by getCursor and read by rewindCursor.
	 */
	private CubeWorkingTable cubeWorkingTable;

	CursorManager() {
		cubeWorkingTable = new CubeWorkingTable();
	}

	/** Close the CubeViewCursors of the data containers expired in the ForceExpiredTable.
	 */
	void preprocess(ForceExpiredTable forceExpiredTable) {
		JRLog.trace(6, "Cube CursorManager.preprocess().." );
		if (forceExpiredTable == null) {
			return;
		}

		// Every expired name goes through closeCubeViewCursor, so a name with no cursor is still
		// removed from the working table.
		List dcInsNames = forceExpiredTable.getExpiredDataContainers();	
		int size = dcInsNames.size();		
		for (int i = 0; i < size; i++) {
			String dcInsName = (String)dcInsNames.get(i);
			closeCubeViewCursor(dcInsName);
		}
	}

	/**
	 * Closes the cursor when one exists and logs a DSException rather than propagating it; the
	 * entry is removed in every case, so a failed close still drops the name.
	 */
	void closeCubeViewCursor(String dcInsName) {
		CubeCursor cubeViewCursor = cubeWorkingTable.getCursor(dcInsName);
		if (cubeViewCursor != null) {
			JRLog.trace(6, "Cube CursorManager.closeCubeViewCursor(..)   dcinsname: " + dcInsName + "  CubeViewCursor: " + cubeViewCursor);
			try {
				cubeViewCursor.close();
			} catch (DSException e) {
				JRLog.error(2, e);
			}
		}
		cubeWorkingTable.remove(dcInsName);
	}

	void registerDataContainer(String dcInsName, int cubeQueryId, CubeViewInfo cubeViewInfo, JDataEngine engine, 
			IExpression filterExp) throws DSException, ConditionException, JRScheduleException, JRStopEngineException {

		// Registration happens once per name: a repeated call with the same dcInsName keeps the
		// existing cursor and ignores the new query id, view info and filter.
		if (cubeWorkingTable.contains(dcInsName)) { // the cubeViewCursor of the current cube query is already created
			return;
		}

		JRLog.trace(6, "Cube CurosrManager.registerDataContainer(..)..  cubeQueryId: " + cubeQueryId);

		// Create CubeView from CubeQuery
		CubeView cubeView = engine.createCubeView(cubeQueryId);

		CubeViewModel cubeViewModel = createViewModel(cubeViewInfo);

		// The filter is applied to the view before the cursor is built from it; with a null filter
		// the view is used exactly as the engine created it.
		if (filterExp != null) { // Process filters of the cube view
			applyDrillFilter(cubeView, cubeViewModel, filterExp);
		}

		CubeCursor cubeViewCursor = CursorBuilder.builder(cubeView, cubeViewModel);
		cubeWorkingTable.put(dcInsName, cubeView, cubeViewCursor);
	} 

	/**
	 * Row and column dimensions are stored at the index given by each descriptor's depth, not by
	 * list order, so depths must cover 0 to size-1 once each. For example, descriptors listed with
	 * depths 1 then 0 end up as [depth0, depth1]. A depth at or beyond the size throws
	 * ArrayIndexOutOfBoundsException, and a repeated depth leaves another slot null. Measures keep
	 * their list order.
	 */
	private CubeViewModel createViewModel(CubeViewInfo cubeViewInfo) {
		List rowDimDescs = cubeViewInfo.getRowDimDescs();
		List colDimDescs = cubeViewInfo.getColDimDescs();
		List mDimDescs = cubeViewInfo.getMDimDescs();

		int rowSize = rowDimDescs.size();  
		int colSize = colDimDescs.size();
		int mSize = mDimDescs.size();

		RptDimensionView[] rowDimensions = new RptDimensionView[rowSize];
		for (int i = 0; i < rowSize; i++) {
			DimensionDesc dimensionDesc = (DimensionDesc)rowDimDescs.get(i);
			RptDimensionView rowDimension = new RptDimensionView(dimensionDesc.getDimensionName(), dimensionDesc.getBasedFieldName(), dimensionDesc.getSortType());
			rowDimensions[dimensionDesc.getDepth()] = rowDimension;
		}

		RptDimensionView[] colDimensions = new RptDimensionView[colSize];
		for (int i = 0; i < colSize; i++) {
			DimensionDesc dimensionDesc = (DimensionDesc)colDimDescs.get(i);
			RptDimensionView colDimension = new RptDimensionView(dimensionDesc.getDimensionName(), dimensionDesc.getBasedFieldName(), dimensionDesc.getSortType());
			colDimensions[dimensionDesc.getDepth()] = colDimension;
		}

		RptMeasureView[] measures = new RptMeasureView[mSize];
		for (int i = 0; i < mSize; i++) {
			MDimensionDesc mDimensionDesc = (MDimensionDesc)mDimDescs.get(i);
			RptMeasureView measure = new RptMeasureView(mDimensionDesc.getMdimensionName(), mDimensionDesc.getBasedFieldName(), mDimensionDesc.getFunctionType(), mDimensionDesc.getCaculateType());
			measures[i] = measure;
		}

		return new CubeViewModel(rowDimensions, colDimensions, measures);
	}

	/** Applies the filter expression to the dimensions of the specified cube view.
	 *  @param cubeView original CubeView
	 *  @param cubeViewModel model of the cube view
	 *  @param filterExpression filter expression of the specified cube view.
	 */
	private void applyDrillFilter(CubeView cubeView, CubeViewModel cubeViewModel, IExpression filterExpression) throws DSException, ConditionException, JRScheduleException {
		// Two ordinate edges are created from the same view: the first receives the column
		// dimensions and, at the end, the measure view; the second receives the row dimensions.
		EdgeView colEdgeView = cubeView.createOrdinateEdge();
		EdgeView rowEdgeView = cubeView.createOrdinateEdge();

		RptDimensionView[] colDimensions = cubeViewModel.getColDimensions();	
		RptDimensionView[] rowDimensions = cubeViewModel.getRowDimensions();	
		RptMeasureView[] measures = cubeViewModel.getMeasures();	

		// Maps a mapping name to the list of member names that the filter's equality conditions
		// name for it.
		HashMap mDimension2MemberMap = new HashMap();
		collectFilterMembers(filterExpression, mDimension2MemberMap);

		// Each column dimension view is created by dimension name but looked up in the member map
		// by its mapping name; a dimension whose mapping is absent from the map gets no filter
		// step.
		int size = colDimensions.length;
		for(int i = 0; i < size; i++) {
			String colMDimension = colDimensions[i].getName();
			String colMapping = colDimensions[i].getmappingName();
			DimensionView colDimensionView = colEdgeView.createDimensionView(colMDimension);
			addMemberFilter(colDimensionView, mDimension2MemberMap, colMapping);
			colEdgeView.addDimensionView(colDimensionView);
		}

		size = rowDimensions.length;
		for(int i = 0; i < size; i++) {
			String rowMDimension = rowDimensions[i].getName();
			String rowMapping = rowDimensions[i].getmappingName();
			DimensionView rowDimensionView = rowEdgeView.createDimensionView(rowMDimension);
			addMemberFilter(rowDimensionView, mDimension2MemberMap, rowMapping);
			rowEdgeView.addDimensionView(rowDimensionView);
		}

		// The measure view is added last, after every column dimension, so it sits at the end of
		// the column edge.
		colEdgeView.addDimensionView(colEdgeView.createMeasreView());
	}

	/**
	 * Returns without touching the dimension when the map has no entry for the mapping. Otherwise
	 * it adds a member-list filter step and copies every collected member into it in collection
	 * order. For example, Region = East AND Region = West gives the Region mapping the members
	 * [East, West].
	 */
	private void addMemberFilter(DimensionView dimensionView, HashMap mDimension2MemberMap, String colMapping) throws DSException{
		if(!mDimension2MemberMap.containsKey(colMapping)) return;
		List members = (List)mDimension2MemberMap.get(colMapping);
		MemberListFilter dimensionStep = (MemberListFilter	)dimensionView.createDimensionStepManager().createDimensionStep(DimensionStepType.MEMBERLISTFILTER);
		JMemberList memberList = dimensionStep.getMemberList();
		int filtersize = members.size();
		for(int k = 0; k < filtersize; k++) {
			memberList.addMember((String)members.get(k));			
		}
		dimensionStep.setMemberList(memberList);
	}

	/** Collects the members of each mapping from the AND-combined equality conditions of the expression.
	 */
	void collectFilterMembers(IExpression expression, HashMap mappingMap) throws ConditionException, JRScheduleException {

		// Accepts only a tree of AND nodes whose leaves are equality conditions. Every other logic
		// operator, non-binary logic node, non-equality comparison or non-boolean node throws
		// JRScheduleException 2250017, so one bad leaf rejects the whole filter. For example, (A =
		// x AND B = y) AND A = z fills the map with {A: [x, z], B: [y]}.
		int type = expression.expressionType();

		if (ExpressionToolKit.isBooleanExp(type)) {
			if (ExpressionToolKit.isLogicExp(type)) {
				if (ExpressionToolKit.isBinaryLogicExp(type)) {
					IBinaryLogicExpression binaryLogicExpression = (IBinaryLogicExpression)expression;
					IExpression leftExpression = binaryLogicExpression.getExpression1();
					IExpression rightExpression = binaryLogicExpression.getExpression2();
					// The left side is walked before the right, so each member list keeps the
					// order in which the conditions appear in the expression.
					if (OperatorToolKit.isAnd(binaryLogicExpression.getOperator().operatorType())) {
						collectFilterMembers(leftExpression, mappingMap);
						collectFilterMembers(rightExpression, mappingMap);
					}else {
						throw new JRScheduleException(2250017
								, new String[]{"IExpression format error while doing cube drill filter"}, null);
					}
				} else {
					throw new JRScheduleException(2250017
							, new String[]{"IExpression format error while doing cube drill filter"}, null);
				}
			} else if (ExpressionToolKit.isBinaryConditionExp(type)) {
				IBinaryConditionExpression binaryConditionExpression = (IBinaryConditionExpression)expression;
				IExpression leftExpression = binaryConditionExpression.getExpression1();
				IExpression rightExpression = binaryConditionExpression.getExpression2();
				int operatorType = binaryConditionExpression.getOperator().operatorType();
				if(OperatorToolKit.isEquals(operatorType)) {
					// Operand order matters: the left operand names the mapping and the right the
					// member, so a condition written as x = A records x as the mapping.
					String mapping = operandName(leftExpression);
					String member = operandName(rightExpression);	
					addMappingMember(mappingMap, mapping, member);
				}else {
					throw new JRScheduleException(2250017
							, new String[]{"IExpression format error while doing cube drill filter"}, null);
				}

			} else {
				throw new JRScheduleException(2250017
						, new String[]{"IExpression format error while doing cube drill filter"}, null);
			}

		} else {
			throw new JRScheduleException(2250017
					, new String[]{"IExpression format error while doing cube drill filter"}, null);			
		}

	}

	/**
	 * Reads a name from a variable expression: the attribute name for a reference, or the own name
	 * for a constant, formula or parameter. Any other expression kind throws 2250017, so the
	 * initial empty string is either replaced or never returned.
	 */
	private String operandName(IExpression expression) throws ConditionException, JRScheduleException {
		int type = expression.expressionType();
		String member = new String();
		if (ExpressionToolKit.isVariableExp(type)) {
			if (ExpressionToolKit.isReference(type)) {
				member = ((IReference)expression).getAttributeName();
			} else if (ExpressionToolKit.isConstant(type)) {
				member = ((IConstant)expression).getName();
			} else if (ExpressionToolKit.isFormula(type)) {
				member = ((IFormula)expression).getName();
			} else if (ExpressionToolKit.isParameter(type)) {
				member = ((IParameter)expression).getName();
			} else {
				throw new JRScheduleException(2250017
						, new String[]{"IExpression format error while doing cube drill filter"}, null);	
			}
		} else {
			throw new JRScheduleException(2250017
					, new String[]{"IExpression format error while doing cube drill filter"}, null);	
		}
		return member;
	}

	/**
	 * Appends to the mapping's existing list or starts a new one; repeated members are kept, so x
	 * = 1 AND x = 1 yields [1, 1].
	 */
	private void addMappingMember(HashMap mappingMap, String mapping, String member) {
		if (mappingMap.containsKey(mapping)) {
			((List)mappingMap.get(mapping)).add(member);
		} else {
			List members = new LinkedList();
			members.add(member);
			mappingMap.put(mapping, members);
		}
	}

	/**
	 * Returns the stored cursor, or null when the name has none, and sets the in-use flag that
	 * rewindCursor checks before resetting anything.
	 */
	CubeCursor getCursor(String dcInsName) {
		CubeCursor cubeViewCursor = cubeWorkingTable.getCursor(dcInsName);
		JRLog.trace(6, "CursorManager.getCursor(..):  dcInsName" + dcInsName + "  CubeViewCurosr: " + cubeViewCursor);
		cubeWorkingTable.setInUse(dcInsName, true);
		return cubeViewCursor;
	}

	/** Rewind all the DimensionCursors.
	 */
	void rewindCursor(String dcInsName) throws DSException {
		// Only a cursor handed out by getCursor since the last rewind is reset: every dimension
		// cursor on every ordinate edge moves before its first member, so the next read starts
		// from the beginning.
		if (cubeWorkingTable.isInUse(dcInsName)) {
			// reset dimension cursors
			List edgeCursors = cubeWorkingTable.getCursor(dcInsName).getOrdinateEdge();
			int size = edgeCursors.size();
			for(int i = 0; i < size; i++) {
				EdgeCursor edge = (EdgeCursor)edgeCursors.get(i);
				List dimensionCursors = edge.getDimensionCursor();
				int dimensionSize = dimensionCursors.size();
				for(int cursorIndex = 0; cursorIndex < dimensionSize; cursorIndex++) {
					DimensionCursor dimension = (DimensionCursor)dimensionCursors.get(cursorIndex);
					dimension.beforeFirst();
				}
			}
		}

		// The flag is cleared even when nothing was rewound, which ends the use that getCursor
		// started.
		cubeWorkingTable.setInUse(dcInsName, false);
	}

	void submit() {
		JRLog.trace(6, "Cube CursorManager.submitCubeWorkingTable()" );
		cubeWorkingTable.submit();
	}

	int getStatus(String dcInsName) {
		return cubeWorkingTable.getStatus(dcInsName);
	}

	void closeAll() {
		closeAllCursors();
	}

	/**
	 * closeCubeViewCursor removes each entry as it goes; the final clear empties the table of
	 * anything that is left.
	 */
	private void closeAllCursors() {
		List keys = cubeWorkingTable.keys();
		for (int i = 0; i < keys.size(); i++) {
			String dcInsName = (String)keys.get(i);
			closeCubeViewCursor(dcInsName); // close all the current cube views
		}
		cubeWorkingTable.clear();
	}

}
