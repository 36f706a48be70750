package jet.reportLogic.objectLogic;

import java.util.Hashtable;
import java.util.Vector;

import jet.report.JetRptCTCrossTab;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSpecialFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectLogic.crosstabLogic.CrosstableGeometryState;

/**
 * Implementations must also provide every DataContainerLogic method, and its constants can be
 * reached through this interface. Each mutator below takes a crosstab and returns one. These
 * signatures do not show whether the result is the same instance as the argument, so callers
 * should keep working with the returned value.
 */
public interface CrosstabLogic extends DataContainerLogic {
	/**
	 * Fields of an interface are implicitly public static final. An int literal like this is a
	 * compile-time constant and is copied into every class compiled against it, so changing the
	 * value needs those classes recompiled.
	 */
	public static final int CELLWIDTH = 4800;
	/**
	 * Same rule as CELLWIDTH: this is inlined at compile time, so changing it means recompiling
	 * every class that reads it.
	 */
	public static final int CELLHEIGHT = 1037;
	/**
	 * This is a five-character String constant. If it is passed to String.split, it is read as a
	 * regular expression. None of ~, @, M and F is a regex metacharacter, so it would still match
	 * literally.
	 */
	public static final String DELIM_FOR_DMDNAME = "~@MF~";
	
	/**
	 * 创建默认的Crosstab, 数据来自Crosstable
	 * @param crossTableInfo
	 * @return
	 */
	public JetRptCTCrossTab createCrossTable(CrosstableInfo crossTableInfo);
	
	/**
	 * 使用默认参数创建Crosstab
	 * @param vRowDimensions vector of CTHDFldInfo representing for Row dimension
	 * @param vColDimensions vector of CTHDFldInfo representing for Column dimension
	 * @param vAggregations vector of CTSumFldInfo representing for Business measure
	 * @param isRepeatAggCompact boolean to decide template style of crosstab
	 * @param specialAggCount specialAggCount
	 * @return JetRptCTCrossTab 
	 */
	public JetRptCTCrossTab createCrossTable(Vector vRowDimensions, Vector vColDimensions, Vector vAggregations, boolean isRepeatAggCompact, int specialAggCount);

	/**************************** 维度操作-行操作 *******************************/
	
	/**
	 * 添加行维
	 * @param crosstab
	 * @param rowHDField 
	 * @param position 插入位置(可以调用getRowCount()获得最新位置)
	 */
	public JetRptCTCrossTab insertRow(JetRptCTCrossTab crosstab, CTHdFldInfo rowHDField, int position);
	
	/**
	 * 移除行维
	 * @param crosstab
	 * @param rowLevel 欲移除行维索引
	 */
	public JetRptCTCrossTab removeRow(JetRptCTCrossTab crosstab, int rowLevel);

	/**
	 * 移动指定的行维
	 * @param crosstab
	 * @param fromRowLevel 欲操作行维索引
	 * @param targetRowLevel 移动的目标行维索引
	 */
	public JetRptCTCrossTab moveRow(JetRptCTCrossTab crosstab, int fromRowLevel, int targetRowLevel);
	
	/**
	 * 替换行维
	 * @param crosstab
	 * @param replacedRowHDField 替换的新行维
	 * @param rowLevel 需替换的行维索引
	 */
	public JetRptCTCrossTab resetRow(JetRptCTCrossTab crosstab, CTHdFldInfo replacedRowHDField, int rowLevel);
	
	/**************************** 维度操作-列操作 *******************************/
	
	/**
	 * 添加列维
	 * @param crosstab
	 * @param columnHDField 
	 * @param position 插入位置(可以调用getColumnCount()获得最新位置)
	 */
	public JetRptCTCrossTab insertColumn(JetRptCTCrossTab crosstab, CTHdFldInfo columnHDField, int position);
	
	/**
	 * 移除列维
	 * @param crosstab
	 * @param columnLevel 欲移除列维索引
	 */
	public JetRptCTCrossTab removeColumn(JetRptCTCrossTab crosstab, int columnLevel);

	/**
	 * 移动指定的列维
	 * @param crosstab
	 * @param fromColumnLevel 欲操作列维索引
	 * @param targetColumnLevel 移动的目标索引
	 */
	public JetRptCTCrossTab moveColumn(JetRptCTCrossTab crosstab, int fromColumnLevel, int targetColumnLevel);
	
	/**
	 * 替换列维
	 * @param crosstab
	 * @param replacedColumnHDField 替换的新列维
	 * @param columnLevel 需替换的列维索引
	 */
	public JetRptCTCrossTab resetColumn(JetRptCTCrossTab crosstab, CTHdFldInfo replacedColumnHDField, int columnLevel);
	
	/**************************** 指标操作 *******************************/
	
	/**
	 * 添加指标
	 * @param crosstab
	 * @param specialAggregation 指标
	 * @param columnLevel 欲添加指标对应列维索引(无相应列维请填-1)
	 */
	public JetRptCTCrossTab insertAggregation(JetRptCTCrossTab crosstab, CTSumFldInfo specialAggregation, int columnLevel);
	
	/**
	 * 移除指标
	 * @param crosstab
	 * @param aggIndex 欲移除指标索引号
	 */
	public JetRptCTCrossTab removeAggregation(JetRptCTCrossTab crosstab, int aggIndex);
	
	/**
	 * 移动指标
	 * @param crosstab
	 * @param fromAggIndex 欲操作需移动指标索引号
	 * @param targetAggIndex 移动的目标指标索引号
	 */
	public JetRptCTCrossTab moveAggregation(JetRptCTCrossTab crosstab, int fromAggIndex, int targetAggIndex);
	
	/**
	 * 替换指标
	 * @param crosstab
	 * @param replacedAggregation 用于替换的新指标
	 * @param aggIndex 欲替换的指标索引号
	 */
	public JetRptCTCrossTab resetAggregation(JetRptCTCrossTab crosstab, CTSumFldInfo replacedAggregation, int aggIndex);
	
	/**
	 * 重置特殊指标
	 * @param crosstab
	 * @param replacedSpecAggregation
	 * @param aggIndex 替换重置指标索引号
	 */
	public JetRptCTCrossTab resetSpecialAggregation(JetRptCTCrossTab crosstab, CTSpecialFldInfo replacedSpecAggregation, int aggIndex);
	
	/************************ 其他操作 ***************************/
	
	/**
	 * 交换crosstab表头
	 * @param crosstab
	 * @param dmdName 欲交换(单个)维名称(为""则全部交换行列)
	 * @param direction 方向(if isVertical 0:row;1:column else 0:column;1:row)
	 */
	public JetRptCTCrossTab pivotHeader(JetRptCTCrossTab crosstab, String dmdName, int direction);
	
	/**
	 * 设置行维宽度
	 * @param crosstab
	 * @param rowLevel
	 * @param width	整数,绝对值(打开报表对象属性对话框显示的是相对原值的增量值), TWIP为单位
	 */
	public JetRptCTCrossTab setWidthOfRowDBHDField(JetRptCTCrossTab crosstab, int rowLevel, int width);
	
	/**
	 * 设置列维高度
	 * @param crosstab
	 * @param columnLevel
	 * @param height
	 */
	public JetRptCTCrossTab setHeightOfColumnDBHDField(JetRptCTCrossTab crosstab, int columnLevel, int height);
	
	/**
	 * 设置指标宽度
	 * @param crosstab
	 * @param cellLevel
	 * @param aggIndex
	 * @param width
	 */
	public JetRptCTCrossTab setWidthOfAggField(JetRptCTCrossTab crosstab, int cellLevel, int aggIndex, int width);
	
	/**
	 * 设置指标高度
	 * @param crosstab
	 * @param cellLevel
	 * @param aggIndex
	 * @param height
	 */
	public JetRptCTCrossTab setHeightOfAggField(JetRptCTCrossTab crosstab, int cellLevel, int aggIndex, int height);
	
	/**
	 * 设置指标顶层名称宽度
	 * @param crosstab
	 * @param columnLevel
	 * @param width
	 */
	public JetRptCTCrossTab setWidthOfAggTitle(JetRptCTCrossTab crosstab, int columnLevel, int width);
	
	/**
	 * 设置指标顶层名称高度
	 * @param crosstab
	 * @param columnLevel
	 * @param height
	 */
	public JetRptCTCrossTab setHeightOfAggTitle(JetRptCTCrossTab crosstab, int columnLevel, int height);
	
	/**
	 * 设置crosstab高度
	 * @param crosstab
	 * @param height
	 */
	public JetRptCTCrossTab setCrosstabHeight(JetRptCTCrossTab crosstab, int height);

	/**
	 * 设置crosstab宽度
	 * @param crosstab
	 * @param width
	 */
	public JetRptCTCrossTab setCrosstabWidth(JetRptCTCrossTab crosstab, int width);

	/**
	 * 部分结构重置后，特殊指标的Properties需要按照新的属性重定义，在Crosstableform中调用
	 * @param crosstab
	 * @param existCrosstab 前一个crosstab的值（主要是获取原有的属性值）
	 */
	public JetRptCTCrossTab refreshSpecailAggregation(JetRptCTCrossTab existCrosstab, JetRptCTCrossTab crosstab);

	/**
	 * 取得高度
	 * @param crosstab
	 * @return crosstab height
	 */
	public int getCrosstabHeight(JetRptCTCrossTab crosstab);

	/**
	 * 取得宽度
	 * @param crosstab
	 * @return crosstab width
	 */
	public int getCrosstabWidth(JetRptCTCrossTab crosstab);

	/**************************** 其他组态(包括方向,SUPPRESS...) **************************/
	
	/**
	 * 设置Crosstab中重复指标
	 * @param crossTab
	 * @param newState
	 */
	public JetRptCTCrossTab setRepeatAggregation(JetRptCTCrossTab crossTab, boolean newState);

	/**
	 * 设置CrossTab中行(列)逐层汇总的Suppress属性
	 * @param crossTab
	 * @param isRow true:行模板;false:列模板
	 * @param isSuppress 逐层汇总Suppress属性
	 */
	public JetRptCTCrossTab setSuppressAllSubTotal(JetRptCTCrossTab crossTab, boolean isRow, boolean isSuppress);

	/**
	 * 设置CrossTab中行(列)总汇总的Suppress属性
	 * @param crossTab
	 * @param isRow true:行模板;false:列模板
	 * @param isSuppress 总汇总Suppress属性
	 */
	public JetRptCTCrossTab setSuppressGroundTotal(JetRptCTCrossTab crossTab, boolean isRow, boolean isSuppress);

	/**
	 * 取得CrossTab中行(列)逐层汇总的Suppress属性
	 * @param crossTab
	 * @param isRow true:行模板;false:列模板
	 * @return [isSuppress]逐层汇总Suppress属性
	 */
	public boolean isSuppressAllSubTotal(JetRptCTCrossTab crossTab, boolean isRow);
	
	/**
	 * 取得CrossTab中行(列)总汇总的Suppress属性
	 * @param crossTab
	 * @param isRow true:行模板;false:列模板
	 * @return [isSuppress]总汇总Suppress属性
	 */
	public boolean isSuppressGroundTotal(JetRptCTCrossTab crossTab, boolean isRow);
	
	/**
	 * 结构模板太空[行/列]不存在,数据模板不为空
	 * @param crossTab
	 * @return
	 */	
	public boolean isBlankStructureCrosstab(JetRptCTCrossTab crossTab);
	
	/**
	 * 指标模板为空(只有维没有指标,无id)
	 * @param crossTab
	 * @return
	 */
	public boolean isBlankMeasure(JetRptCTCrossTab crossTab);
	
	/**
	 * 维模板为空(只要有指标，结构就可以扩展)
	 * @param crossTab
	 * @return
	 */
	public boolean isBlankDimension(JetRptCTCrossTab crossTab);
	
	/**
	 * 验证crosstab是否能够转换为Olap CrossTable
	 * @param crossTab
	 * @return
	 */
	public boolean IsCubeableCrosstab(JetRptCTCrossTab crossTab);

	/**
	 * 通过维度别名找到维度名
	 * @param name
	 * @param mappingsHT
	 * @return
	 */
	public String getDimensionNameByMappingName(String name, Hashtable mappingsHT);
	
	/**
	 * 通过维度别名和维度名找到维度成员名称
	 * @param colFieldName
	 * @param rootUniqueName
	 * @param mappingsHT
	 * @return
	 */
	public String getMDMNameByMappingName(String colFieldName, String rootUniqueName, Hashtable mappingsHT);
	
	/********************* 功能 ************************/
	
	/**
	 * rotate crosstab pass in ,setVerticalLayout unchange
	 * definition <table><tr><td>crosstab specification</td><td>crosstab after rotation</td></tr>
	 *            <tr><td>row template field</td><td>column template field</td></tr>
	 *            <tr><td>column template field</td><td>row template field</td></tr>
	 *            <tr><td>aggregation</td><td>aggregation</td></tr>
	 *            <tr><td>on vertical page</td><td>on horizontal page</td></tr>
	 *            <tr><td>on horizontal page</td><td>on vertical Page</td></tr></table>
	 * @param crosstab 
	 * @return new crosstab after rotate
	 */
	public JetRptCTCrossTab rotateCrosstab(JetRptCTCrossTab crosstab);

	/**
	 * verify crosstab and host, if host and variant together able to host crosstab,do nothing
	 *         if host able to divide properly to host crosstab and variant together, divide it
	 *         if host outmagic to host both, all both to host
	 * @param crossTab 
	 * @param info
	 * @return input crosstab
	 */
	public JetRptCTCrossTab formatCrosstab(JetRptCTCrossTab crossTab, CrosstableInfo info);
	
	/**
	 * change layout on page of crosstab, if newVertical unchanged, no change will heppen
	 * @param crossTable
	 * @param newVertical 
	 * @return new Crosstab with layout on vertical page
	 */
	public JetRptCTCrossTab setVerticalLayout(JetRptCTCrossTab crossTable, boolean newVertical);
	/**
	 * 在进行模板操作后，更新crosstable上几何信息(位置，大小，宽度，高度等)
	 * 此操作作用于模板的所有行，列，指标的整体，不适合单个或若干具体的行，列，或指标
	 * @param crosstab
	 * @param geometry
	 * @return
	 */
	public JetRptCTCrossTab refreshCrosstabGeometryInfo(JetRptCTCrossTab crosstab, CrosstableGeometryState geometry);
}
