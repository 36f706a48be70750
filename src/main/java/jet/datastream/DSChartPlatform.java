package jet.datastream;

import chart.ChartCoordinatePaper;
import chart.ChartDefinition;
import chart.ChartLabel;
import chart.ChartLegend;
import chart.ChartPlatform;
import chart.chart2d.Chart2DPaper;
import chart.chart3d.Chart3DPaper;
import chart.data.ChartDataSetInfo;
import chart.data.ChartDataSetModel;
import chart.data.ChartTypeInfo;
import chart.properties.ChartLabelProperties;
import chart.util.ChartHtmlMapExport;
import chart.util.ChartRenderTools;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.util.Containable;
import jet.util.Propertiable;
import jet.util.VersionControlable;

public class DSChartPlatform extends DSContainer {
	private Color backgroundColor;
	
	
	private DSChartDataLoader dataLoader;
	private DSChartPropertiesLoader propertiesLoader;
	
	private ChartPlatform chartPlatform;

	private boolean initialized = false;

	private boolean dataReady = false;
	private static String categoriesLabel = "CATEGORIES";
	private static String seriesLabel = "SERIES";
	private static String valuesLabel = "VALUES";
	
	private List categories = null;
	private List serieses = null;
	private List dataCube = null;
	
	private Hashtable stringValueMap = null;
	private int xGroupIndex = -1;
	private int zGroupIndex = -1;

	
	
	private boolean aliasEnabled = false;
	private int aliasCategoryCount = 0;
	private int aliasSeriesCount = 0;
	private Vector aliasCategory = null;
	private Vector aliasSeries = null;
	private String[] displayValueNames;
	
	private String catSpecF, seriSpecF;
	
	public DSChartPlatform() {
		dataLoader = new DSChartDataLoader(this);
		propertiesLoader = new DSChartPropertiesLoader(this);
	}

	public DSChartPlatform(boolean isLocaleReader) {
		dataLoader = new DSChartDataLoader(this);
		propertiesLoader = new DSChartPropertiesLoader(this);
	}

	protected void readProperties(DataInput dis, DSDataStreamable pinstream)
			throws IOException, JRStopEngineException {
		DSChartDataLoader723 loader723;
		super.readProperties(dis, pinstream);

		if (dis instanceof VersionControlable) {
			int version = ((VersionControlable) dis).getVersion();
			if (version <= 262145 && version != 0) {// older streams use the 723 loaders
				loader723 = new DSChartDataLoader723(this);
				dataLoader = loader723;
				loader723.readData(dis, pinstream);
				propertiesLoader = new DSChartPropertiesLoader723(this, loader723);
				if (JRLog.isTrace(6))
					JRLog.trace(6, 6300054, propertiesLoader);
				
				if(version >=131101 || version == 0){
					aliasEnabled = dis.readBoolean();
					if (aliasEnabled) {
						aliasCategoryCount = readShortCount(dis);
						aliasCategory = new Vector(aliasCategoryCount);
						for (int i = 0; i < aliasCategoryCount; i++) {
							aliasCategory.add(dis.readUTF());
						}
						aliasSeriesCount = readShortCount(dis);
						aliasSeries = new Vector(aliasSeriesCount);
						for (int i = 0; i < aliasSeriesCount; i++) {
							aliasSeries.add(dis.readUTF());
						}
					}
				}
			}else{
				aliasEnabled = dis.readBoolean();
				if (aliasEnabled) {
					aliasCategoryCount = readShortCount(dis);
					aliasCategory = new Vector(aliasCategoryCount);
					for (int i = 0; i < aliasCategoryCount; i++) {
						aliasCategory.add(dis.readUTF());
					}
					aliasSeriesCount = readShortCount(dis);
					aliasSeries = new Vector(aliasSeriesCount);
					for (int i = 0; i < aliasSeriesCount; i++) {
						aliasSeries.add(dis.readUTF());
					}
				}
				
				setDataReady(dis.readBoolean());
				if (dataReady) {
					readData(dis);
				}
				
				boolean hasDisplayValue = dis.readBoolean();
				if(hasDisplayValue){
					int count = dis.readInt();
					if (count < 0) {
						throw new IOException("Invalid count " + count);
					}
					List names = new ArrayList();
					for(int i = 0; i < count; i++) {
						names.add(dis.readUTF());
					}
					displayValueNames = (String[]) names.toArray(new String[names.size()]);
				}
				
				if (JRLog.isTrace(6))
					JRLog.trace(6, 6300055);
			}
			
			if(version >=262176 || version == 0){
				if(dis.readBoolean())
					catSpecF = dis.readUTF();
				if(dis.readBoolean())
					seriSpecF = dis.readUTF();
			}
		}
	}

	public void writeProperties(DataOutput dos) throws IOException {
		super.writeProperties(dos);
		dos.writeBoolean(aliasEnabled);
		if (aliasEnabled) {
			dos.writeShort(aliasCategoryCount);
			for (int i = 0; i < aliasCategoryCount; i++) {
				dos.writeUTF((String) aliasCategory.elementAt(i));
			}
			dos.writeShort(aliasSeriesCount);
			for (int i = 0; i < aliasSeriesCount; i++) {
				dos.writeUTF((String) aliasSeries.elementAt(i));
			}
		}
		
		dos.writeBoolean(dataReady);
		if(dataReady){
			writeData(dos);
		}
		
		boolean hasDisplayValueNames = displayValueNames != null;
		dos.writeBoolean(hasDisplayValueNames);
		
		if(hasDisplayValueNames) {
			int count = displayValueNames.length;
			dos.writeInt(count);
			
			for(int i = 0; i < count; i++) {
				dos.writeUTF(displayValueNames[i]);
			}
		}
		if(catSpecF != null){
			dos.writeBoolean(true);
			dos.writeUTF(catSpecF);
		}else{
			dos.writeBoolean(false);
		}
		if(seriSpecF != null){
			dos.writeBoolean(true);
			dos.writeUTF(seriSpecF);
		}else{
			dos.writeBoolean(false);
		}
	}

	protected int propLength() {
		int len = super.propLength();
		len++;// aliasEnabled
		if (aliasEnabled) {
			len += 4;// aliasCategoryCount,aliasSeriesCount
			if (aliasCategoryCount != 0) {
				for (int i = 0; i < aliasCategoryCount; i++) {
					len += 2
							+ JRObjectResult
									.UTFLength((String) aliasCategory
											.elementAt(i));
				}
			}
			if (aliasSeriesCount != 0) {
				for (int i = 0; i < aliasSeriesCount; i++) {
					len += 2
							+ JRObjectResult.UTFLength((String) aliasSeries
									.elementAt(i));
				}
			}
		}
		
		len++;
		len += getDataLength();
		
		boolean hasDisplayValueNames = displayValueNames != null;
		len++;//hasDisplayValueNames
		
		if(hasDisplayValueNames) {
			len += 4;//count
			
			int count = displayValueNames.length;
			for(int i = 0; i < count; i++) {
				len += 2 + JRObjectResult.UTFLength(displayValueNames[i]);
			}
		}
		if (catSpecF != null) {
			len++;
			len += 2 + JRObjectResult.UTFLength(catSpecF);
		} else {
			len++;
		}
		if (seriSpecF != null) {
			len++;
			len += 2 + JRObjectResult.UTFLength(seriSpecF);
		} else {
			len++;
		}
		return len;
	}

	public Object clone() {
		return dup(new DSChartPlatform());
	}

	public DSChartPlatform dup(DSChartPlatform cp) {
		super.dup(cp);
		cp.setDataReady(dataReady);
		cp.setCategories(categories);
		cp.setSerieses(serieses);
		cp.setDataCube(dataCube);
		cp.aliasCategory = aliasCategory == null ? null
				: (Vector) aliasCategory.clone();
		cp.aliasSeries = aliasSeries == null ? null : (Vector) aliasSeries
				.clone();
		cp.aliasEnabled = aliasEnabled;
		cp.aliasCategoryCount = aliasCategoryCount;
		cp.aliasSeriesCount = aliasSeriesCount;
		cp.displayValueNames = displayValueNames;
		cp.setCatSpecF(catSpecF);
		cp.setSeriSpecF(seriSpecF);
		return cp;
	}

	public ChartDataSetModel createChartDataSetModel() {
		return dataLoader.getChartDataSetModel();
	}

	public ChartPlatform createChartPlatform() {
		ChartDataSetModel model = dataLoader.getChartDataSetModel();
		if (model == null) {
			if (JRLog.isTrace(6))
				JRLog.trace(6, 6300056);
			return null;
		}

		/* Get the background color from the page header or the nearest parent that has one */
		Object background = null;
		for (Containable cont = getParent(); cont != null;) {
			if (cont instanceof DSPage) {
				DSPage page = (DSPage) cont;
				background = page.getDataStream().getCommunicator()
						.getHeaderInfo(0).background;
				break;
			}
			/* Missing background property */
			if (((JRObjectResult) cont).getPropertyByName("Background") == null) {
				cont = ((JRObjectResult) cont).getParent();
				continue;
			}
			background = ((JRObjectResult) cont).getPropertyByName(
					"Background").getObject();
			if (background != null)
				break;
			cont = ((JRObjectResult) cont).getParent();
		}
		backgroundColor = (Color) background;

		ChartDefinition cdef = dataLoader.def;
		if (hasOnlyPieTypes(cdef))
			propertiesLoader.platformProperties.setShowLegend(false);
		ChartPlatform plat = new ChartPlatform(cdef, model,
				propertiesLoader.platformProperties);
		plat.setBounds(propertiesLoader.platformBounds);
		ChartCoordinatePaper paper;
		if (cdef.is3DEffect()) {
			paper = new Chart3DPaper(plat, propertiesLoader.paperProperties);
			if (JRLog.isTrace(6))
				JRLog.trace(6, 6300057, paper);

		} else {
			paper = new Chart2DPaper(plat, propertiesLoader.paperProperties);
			if (JRLog.isTrace(6))
				JRLog.trace(6, 6300058, paper);

		}
		paper.setBounds(propertiesLoader.paperBounds);
		plat.add(paper);

		ChartLegend legend = new ChartLegend(plat,
				propertiesLoader.legendProperties);
		legend.setBounds(propertiesLoader.legendBounds);
		plat.add(legend, 0);

		for (int j = 0; j < propertiesLoader.labelProperties.size(); j++) {
			ChartLabel lab = new ChartLabel(
					(ChartLabelProperties) propertiesLoader.labelProperties
							.get(j));
			lab.setTitleType(((ChartLabelProperties) propertiesLoader.labelProperties
					.get(j)).getTitleType());
			lab.setBounds((Rectangle) propertiesLoader.labelBounds
					.get(j));
			plat.add(lab, 1);
		}

		plat.init();
		plat.locate();

		if (JRLog.isTrace(6))
			JRLog.trace(6, 6300059, plat);

		return plat;
	}

	public void paint(Graphics g) {

		if (chartPlatform == null || 
				propertiesLoader.getResolution() != getResolution() 
		) { // rebuild the platform when missing or the resolution changed
			init();
			chartPlatform = createChartPlatform();
		}
		if (chartPlatform == null)
			return;
		BufferedImage bufImg = null;
		Graphics2D g2 = null;
		try {
			g2 = (Graphics2D) g;
		} catch (ClassCastException e) {
			Rectangle chartBounds = chartPlatform.getBounds();
			bufImg = new BufferedImage(chartBounds.width, chartBounds.height,
					BufferedImage.TYPE_4BYTE_ABGR);
			g2 = (Graphics2D) bufImg.getGraphics();
		}

		if (backgroundColor != null) {
			Color oldColor = g2.getColor();
			g2.setColor(backgroundColor);
			g2.fill(new Rectangle(0, 0, chartPlatform.getBounds().width,
					chartPlatform.getBounds().height));
			g2.setColor(oldColor);
		}

		chartPlatform.paint(g2);

		if (JRLog.isTrace(6))
			JRLog.trace(6, 6300060);

		if (bufImg != null) {
			g.drawImage(bufImg, 0, 0, new Container());
		}
	}

	public List getHtmlDrilldownMap() {
		String link = (String) getPropertyByName("HyperLink").getObject();
		String linkX = (String) getPropertyByName("XHyperLink").getObject();
		String linkZ = (String) getPropertyByName("ZHyperLink").getObject();

		ChartHtmlMapExport exporter = new ChartHtmlMapExport(chartPlatform);
		exporter.exportHTML(link, linkX, linkZ);
		return exporter.getResultMap();
	}

	public List getDHtmlDrilldownMap() {
		String link = (String) getPropertyByName("HyperLink").getObject();
		String linkX = (String) getPropertyByName("XHyperLink").getObject();
		String linkZ = (String) getPropertyByName("ZHyperLink").getObject();

		ChartHtmlMapExport exporter = new ChartHtmlMapExport(chartPlatform);
		exporter.exportHTML(link, linkX, linkZ);
		return exporter.getResultMap();
	}

	public void init() {
		if (!initialized
				|| propertiesLoader.getResolution() != getResolution()) {
			dataLoader.init();
			propertiesLoader.init();
			initialized = true;
		}
	}

	public Map getAppletProperties() {
		if(!isDataReady()){
			if(!initialized){
				init();
			}
			dataLoader.getChartDataSetModel();
		}
		
		ArrayList labels = new ArrayList();
		Map map = buildPropertyMap(getProperties(), this);
		if(propertiesLoader instanceof DSChartPropertiesLoader723) {
			map.put("Version", "723");
			map.put("CategoryName", getPropertyByName("Category").getNormalObject());
			map.put("SeriesName", getPropertyByName("Series").getNormalObject());
			map.put("ValueName", getPropertyByName("Value").getNormalObject());
		}
		else {
			Boolean isBVData = (Boolean) getPropertyByName("IsBVData").getObject();
			if(isBVData) {
				Vector valueNames = new Vector();
				 
				int count = displayValueNames == null ? 0 : displayValueNames.length;
				for(int i = 0; i < count; i++) {
					valueNames.add(displayValueNames[i]);
				}
				
				map.put("ValueName", valueNames);
			}
		}

		map.put(ChartRenderTools.CategoryKey, getCategories());
		map.put(ChartRenderTools.SeriesKey, getSerieses());
		map.put(ChartRenderTools.ValueKey, getDataCube());
		
		/** Add paper, legend and all labels properties */
		Vector children = getChildren();
		HashMap tempMap = null;

		for (int i = 0; i < children.size(); i++) {
			JRObjectResult obj = (JRObjectResult) children.elementAt(i);
			switch (obj.getObjectType()) {
			case 69:
				tempMap = buildPropertyMap(obj.getProperties(), obj);
				labels.add(tempMap);
				continue;
			case 70:
				tempMap = buildPropertyMap(obj.getProperties(), obj);
				map.put(ChartRenderTools.legendKey, tempMap);
				continue;
			case 72:
				tempMap = buildPropertyMap(obj.getProperties(), obj);
				map.put(ChartRenderTools.paperKey, tempMap);
				continue;
			case 74:
				tempMap = buildPropertyMap(obj.getProperties(), obj);
				map.put(ChartRenderTools.paperKey, tempMap);
				continue;
			case 75:
				tempMap = buildPropertyMap(obj.getProperties(), obj);
				map.put(ChartRenderTools.paperKey, tempMap);
				continue;
			default:
				continue;
			}
		}
		map.put(ChartRenderTools.labelKey, labels);
		return map;
	}

	private HashMap buildPropertyMap(Hashtable properties, JRObjectResult obj) {
		int numProps = properties.size();
		HashMap objMap = new HashMap();

		Enumeration keys = properties.keys();

		for (int i = 0; i < numProps; i++) {
			Object key = keys.nextElement();
			Propertiable pp = obj.getPropertyByName((String) key);
			if (pp == null || key == null) {
				continue;
			}
			switch (pp.getPropType()) {
			case 2:
				if (pp.getObject() != null) {
					objMap.put(key, ChartRenderTools
							.mapColorToString((Color) pp.getObject()));
				} else {
					objMap.put(key, null);
				}
				break;
			case 4:
				objMap.put(key, new Integer(Unit.convertUnitToPixel(
						((Number) pp.getObject()).intValue())));
				break;
			case 7:
				break;
			case 9:
				if (pp instanceof PropertyValue) {
					if (pp.getObject() != null) {
						String result = "";
						Vector values = (Vector) pp.getObject();
						for (int j = 0; j < values.size(); j++) {
							result += values.get(j);
							if (j != values.size()) {
								result += '\u0007';
							}
						}
						objMap.put(key, result);
					} else {
						objMap.put(key, null);
					}
				} else {
					objMap.put(key, pp.toString());
				}

				break;
			default:
				Object value = pp.getObject();
				if (value != null) {
					if (isSimpleValue(value)) {
						objMap.put(key, value);
					} else
						objMap.put(key, value.toString());
				}
			}
		}

		/** output position and size in pixels */
		objMap.put(
				"X",
				new Integer(Unit.convertUnitToPixel(obj.getTemplate()
						.getX(obj), obj.getResolution())));
		objMap.put(
				"Y",
				new Integer(Unit.convertUnitToPixel(obj.getTemplate()
						.getY(obj), obj.getResolution())));
		objMap.put(
				"Width",
				new Integer(Unit.convertUnitToPixel(obj.getTemplate()
						.getWidth(obj), obj.getResolution())));
		objMap.put(
				"Height",
				new Integer(Unit.convertUnitToPixel(obj.getTemplate()
						.getHeight(obj), obj.getResolution())));

		return objMap;
	}

	private boolean isSimpleValue(Object v) {
		boolean isSimple = false;
		if ((v instanceof Integer) || (v instanceof Long) 
		        || (v instanceof Float) || (v instanceof Double) 
                || (v instanceof Boolean) || (v instanceof String)
                || (v instanceof Map)
                ) {
			isSimple = true;
		}
		return isSimple;
	}

	public DSChartDataLoader getDataLoader() {
		return dataLoader;
	}

	public boolean isDataReady() {
		return dataReady;
	}

	public void setDataReady(boolean dataReady) {
		this.dataReady = dataReady;
	}

	public List getCategories() {
		return categories;
	}

	public void setCategories(List categories) {
		this.categories = categories;
	}

	public List getDataCube() {
		return dataCube;
	}

	public void setDataCube(List dataCube) {
		this.dataCube = dataCube;
	}

	public List getSerieses() {
		return serieses;
	}

	public void setSerieses(List serieses) {
		this.serieses = serieses;
	}

	public void readData(DataInput dis) throws IOException {
		int categorySize = dis.readInt(); // category size
		int seriesSize = dis.readInt(); // series size, -1 when there are no series
		int valueSize = dis.readInt(); // value size
		categories = new ArrayList();
		for (int j = 0; j < categorySize; j++) {
			categories.add(readValue(dis));
		}
		if (seriesSize != -1) {
			serieses = new ArrayList();
			for (int j = 0; j < seriesSize; j++) {
				serieses.add(readValue(dis));
			}
		}
		// data cube
		int sz = seriesSize == -1 ? 1 : seriesSize;
		dataCube = new ArrayList();
		for (int i = 0; i < valueSize; i++) {
			List series = new ArrayList();
			dataCube.add(series);
			for (int j = 0; j < sz; j++) {
				List sublist = new ArrayList();
				series.add(sublist);
				for (int k = 0; k < categorySize; k++) {
					sublist.add(readValue(dis));
				}
			}
		}
	}

	public void writeData(DataOutput dos) throws IOException {
		int categorySize = categories.size();
		int seriesSize = (serieses == null) || (serieses.size() == 0) ? -1
				: serieses.size();
		int valueSize = dataCube.size();
		dos.writeInt(categorySize); // category size
		dos.writeInt(seriesSize); // series size
		dos.writeInt(valueSize); // value size
		for (int j = 0; j < categorySize; j++) {
			writeValue(dos, categories.get(j));
		}

		for (int j = 0; j < seriesSize; j++) {
			writeValue(dos, serieses.get(j));
		}
		// data cube
		int sz = seriesSize == -1 ? 1 : seriesSize;
		for (int i = 0; i < valueSize; i++) {
			List series = (List) dataCube.get(i);
			for (int j = 0; j < sz; j++) {
				List sublist = (List) series.get(j);
				for (int k = 0; k < categorySize; k++) {
					writeValue(dos, sublist.get(k));
				}
			}
		}
	}

	public int getDataLength() {
		if (!dataReady)
			return 0;
		int len = 0;
		int categorySize = categories.size();
		int seriesSize = (serieses == null) || (serieses.size() == 0) ? -1
				: serieses.size();
		int valueSize = dataCube.size();
		len += 12; // 4*3
		for (int j = 0; j < categorySize; j++) {
			len += valueLength(categories.get(j));
		}

		for (int j = 0; j < seriesSize; j++) {
			len += valueLength(serieses.get(j));
		}
		// data cube
		int sz = seriesSize == -1 ? 1 : seriesSize;
		for (int i = 0; i < valueSize; i++) {
			List series = (List) dataCube.get(i);
			for (int j = 0; j < sz; j++) {
				List sublist = (List) series.get(j);
				for (int k = 0; k < categorySize; k++) {
					len += valueLength(sublist.get(k));
				}
			}
		}
		return len;
	}

	private Object readValue(DataInput dis) throws IOException {
		Object value = null;
		int type = dis.readInt();
		switch (type) {
		case 0: // null
			break;
		case 1: // date
			value = new Date(dis.readLong());
			break;
		case 2: // time
			value = new Time(dis.readLong());
			break;
		case 3: // timestamp
			value = new Timestamp(dis.readLong());
			break;
		case 4: // long
			value = new Long(dis.readLong());
			break;
		case 5: // integer
			value = new Integer(dis.readInt());
			break;
		case 6: // double
			value = new Double(dis.readDouble());
			break;
		case 7: // float
			value = new Float(dis.readFloat());
			break;
		case 8: // string
			int len = dis.readInt();
			byte[] strBytes = readBytes(dis, len);
			value = new String(strBytes);
			break;
		case 9: // boolean
			value = new Boolean(dis.readBoolean());
			break;
		default:
			value = null;
			break;
		}
		return value;
	}

	private static byte[] readBytes(DataInput dis, int len) throws IOException {
		if (len < 0) {
			throw new IOException("Invalid length " + len);
		}
		byte[] buf = new byte[Math.min(len, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
		int remaining = len;
		while (remaining > 0) {
			int n = Math.min(remaining, buf.length);
			dis.readFully(buf, 0, n);
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	private static int readShortCount(DataInput dis) throws IOException {
		int count = dis.readShort();
		if (count < 0) {
			throw new IOException("Invalid count " + count);
		}
		return count;
	}

	private void writeValue(DataOutput dos, Object valueo) throws IOException {
		if (valueo == null) {
			dos.writeInt(0);
		} else if (valueo instanceof Date) {
			dos.writeInt(1);
			dos.writeLong(((Date) valueo).getTime());
		} else if (valueo instanceof Time) {
			dos.writeInt(2);
			dos.writeLong(((Time) valueo).getTime());
		} else if (valueo instanceof Timestamp) {
			dos.writeInt(3);
			dos.writeLong(((Timestamp) valueo).getTime());
		} else if (valueo instanceof Long) {
			dos.writeInt(4);
			dos.writeLong(((Long) valueo).longValue());
		} else if (valueo instanceof Integer) {
			dos.writeInt(5);
			dos.writeInt(((Integer) valueo).intValue());
		} else if (valueo instanceof Double) {
			dos.writeInt(6);
			dos.writeDouble(((Double) valueo).doubleValue());
		} else if (valueo instanceof Float) {
			dos.writeInt(7);
			dos.writeFloat(((Float) valueo).floatValue());
		} else if (valueo instanceof String) {
			dos.writeInt(8);
			byte[] bytes = ((String) valueo).getBytes();
			dos.writeInt(bytes.length);
			dos.write(bytes);
		}else if (valueo instanceof Boolean) {
			dos.writeInt(9);
			dos.writeBoolean(((Boolean) valueo).booleanValue());
		} else if (valueo instanceof BigDecimal) { // always converting bigdecimal
												// as double
			dos.writeInt(6);
			dos.writeDouble(((BigDecimal) valueo).doubleValue());
		} else {
			throw new RuntimeException("Unsupported data type " + valueo);
		}
	}

	private int valueLength(Object valueo) {
		int len = 0;
		if (valueo == null) {
			len += 4;
		} else if (valueo instanceof Date) {
			len += 4;
			len += 8;
		} else if (valueo instanceof Time) {
			len += 4;
			len += 8;
		} else if (valueo instanceof Timestamp) {
			len += 4;
			len += 8;
		} else if (valueo instanceof Long) {
			len += 4;
			len += 8;
		} else if (valueo instanceof Integer) {
			len += 4;
			len += 4;
		} else if (valueo instanceof Double) {
			len += 4;
			len += 8;
		} else if (valueo instanceof Float) {
			len += 4;
			len += 4;
		} else if (valueo instanceof String) {
			len += 8;
			len += ((String) valueo).getBytes().length;
		} else if (valueo instanceof Boolean) {
			len += 4;
			len += 1;
		} else if (valueo instanceof BigDecimal) {
			len += 4;
			len += 8;
                //treat bigdecimal as double
		} else {
			throw new RuntimeException("Unsupported data type " + valueo);
		}
		return len;
	}
	
	public void resetBounds() {
		propertiesLoader.platformBounds = DSChartPropertiesLoader
				.getObjectBounds(this);
		Vector children = getChildren();
		List xyzRects = new ArrayList();
		for (int i = 0; i < children.size(); i++) {
			JRObjectResult obj = (JRObjectResult) children.elementAt(i);
			switch (obj.getObjectType()) {
			case 69:
				xyzRects.add(DSChartPropertiesLoader
						.getObjectBounds(obj));
				continue;
			case 70:
				propertiesLoader.legendBounds = DSChartPropertiesLoader
						.getObjectBounds(obj);
				continue;
			case 72:
				propertiesLoader.paperBounds = DSChartPropertiesLoader
						.getObjectBounds(obj);
				continue;
			default:
				continue;
			}
		}
		propertiesLoader.labelBounds = xyzRects;
	}
	
	public DbValue[] getGroupNodeValues(String xNodeKey, String zNodeKey) {
		DbValue[] retVals = new DbValue[2];
		if(xNodeKey != null){
			retVals[0] = (DbValue)stringValueMap.get(xNodeKey);
		}
		if(zNodeKey != null){
			retVals[1] = (DbValue)stringValueMap.get(zNodeKey);
		}
		return retVals;
	}
	
	public Hashtable getStringValueMap() {
		return stringValueMap;
	}

	public void setStringValueMap(Hashtable stringValueMap) {
		this.stringValueMap = stringValueMap;
	}
	
	public int getXGroupIndex() {
		return xGroupIndex;
	}

	public void setXGroupIndex(int groupIndex) {
		xGroupIndex = groupIndex;
	}

	public int getZGroupIndex() {
		return zGroupIndex;
	}

	public void setZGroupIndex(int groupIndex) {
		zGroupIndex = groupIndex;
	}
	
	public void setAlias(boolean b) {
		aliasEnabled = b;
	}

	public void setAliasCategoryName(Vector names) {
		aliasCategory = names;
		aliasCategoryCount = names == null ? 0 : names.size();
	}

	public void setAliasSeriesName(Vector names) {
		aliasSeries = names;
		aliasSeriesCount = names == null ? 0 : names.size();
	}

	public boolean hasAliasName() {
		return aliasEnabled;
	}
	//without Alias in display name, will return null
	public Vector getAliasCategory() {
		return aliasCategory;
	}
	//without Alias in display name, will return null
	public Vector getAliasSeries() {
		return aliasSeries;
	}
	
	private boolean hasOnlyPieTypes(ChartDefinition cdef){
		ChartDataSetInfo[] cdsInfos = cdef.getChartDataSetInfos();
		for(int i = 0; i < cdsInfos.length; i++){
			if(ChartTypeInfo.getPrimType(cdsInfos[i].getChartType()) != 10){
				return false;
			}
		}
		return true;
	}

	public String[] getDisplayValueNames() {
		return displayValueNames;
	}

	public void setDisplayValueNames(String[] displayValueNames) {
		this.displayValueNames = displayValueNames;
	}

	public DSChartPropertiesLoader getPropertiesLoader() {
		return propertiesLoader;
	}

	public void setCatSpecF(String catSpecF) {
		this.catSpecF = catSpecF;
	}

	public void setSeriSpecF(String seriSpecF) {
		this.seriSpecF = seriSpecF;
	}
	public String getCatSecF(){
		return catSpecF;
	}
	public String getSeriSpecF(){
		return seriSpecF;
	}

	public boolean isDirty(int pageNo) {
		return getCommunicator().chartInDirtyPages(pageNo);
	}
	
	public boolean isSwapGroup() {
		return (Boolean)getPropertyByName("SwapGroup").getObject();
	}
	
	
}
