/*
 * Loads a binary or XML report/catalog definition into a tree of JetObject instances, or pulls a
 * single section (universe name or formula bytes) from the binary form. All public reads funnel
 * into the private read(InputStream, ...), which picks the XML path by file suffix or otherwise
 * runs readHeader, readStrings and readObjectTree in that order. The header fixes the sizes that
 * every later step relies on, and readStrings fills the string table that object and property
 * records refer to by index. Header values, strings and encodingName are kept in instance fields,
 * so one reader carries the state of its most recent read and each parse runs while holding the
 * reader's lock.
 */
package jet.jetc;

import guitools.Encoding;
import guitools.toolkit.Unit;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import jet.JResource;
import jet.controls.BytedProperty;
import jet.controls.Integerable;
import jet.controls.JetContainable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.controls.JetRootable;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.export.xml.LoadXSDException;
import jet.export.xml.XMLToObject;
import jet.log.JRLogger;
import jet.report.JRObjectTemplate;
import jet.report.JetRptBreakContainer;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptDataSource;
import jet.report.JetRptGeometryObject;
import jet.report.JetRptParamLink;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubReport;
import jet.report.JetRptTable;
import jet.util.convertRTF;

import timer.Clocker;

public class JetCReader {
	/**
	 * Raw version word from the header; later branches compare it against fixed thresholds, and it
	 * is copied onto a JetRootable root after loading.
	 */
	private int version = 0x00000000;
	private int stringCount;
	/**
	 * Bytes of string text only; readHeader subtracts the four-byte length table from the stored
	 * value.
	 */
	private int stringDataSize;
	private int objectDataSize;
	/**
	 * String table indexed by the 32-bit indices found in object, property and section records.
	 */
	private String[] strings;
	private int buildNumber;

	private String sourceName = null;
	/**
	 * Charset used for strings after index 0 and for the catalog name; it stays null for versions
	 * below 0x10000, and the platform default is used then.
	 */
	private String encodingName = null;
	/**
	 * When true, property names the object does not know get a fresh JetString, so their values
	 * are kept instead of going through the per-class fallbacks.
	 */
	private boolean createMissingProps = false;
	private static JRLogger logger = JRLogger.getLogger(JetCReader.class.getName());
	/**
	 * Passed to every created object through setEditable; together with the version it also
	 * controls whether instance-name counts are rebuilt.
	 */
	private boolean editable = false;

	public JetCReader() {
	}

	public JetCReader(String sourceName) {
		this.sourceName = sourceName;
	}

	public JetCReader(String sourceName, boolean editable) {
		this.sourceName = sourceName;
		this.editable = editable;
	}

	public JetCReader(boolean createMissingProps) {
		this.createMissingProps = createMissingProps;
	}

	public void setEditable() {
		this.editable = true;
	}

	/**
	 * Returns null when the version is below 9 or when no formula section is found after the
	 * object data.
	 */
	public byte[] getFormula(String fileName) throws ReadFailureException {
		return (byte[]) read(fileName, false, true);
	}

	public String getUniverseName(String fileName) throws ReadFailureException {
		return (String) read(fileName, true, false);
	}
	
	/**
	 * Clearing sourceName keeps the XML branch from being taken and leaves the error-message
	 * prefix empty.
	 */
	public String getUniverseName(DataInputStream dis) throws ReadFailureException {
		sourceName = null;
		return (String) read(dis, true, false);
	}

	public JetObject read(String fileName) throws ReadFailureException {
		return (JetObject) read(fileName, false, false);
	}

	private Object read(String fileName, boolean getUniverse, boolean getForm) throws ReadFailureException {
		checkArg("fileName != null", fileName != null);
		// Stored before reading so the XML suffix check and error prefixes refer to this file.
		sourceName = fileName;
		InputStream is = null;
		Object jo = null;
		
		try {
			is = new FileInputStream(fileName);

			jo = read(is, getUniverse, getForm);

		} catch (FileNotFoundException e) {
			String msg = JResource.getMessage("JET_1", fileName);
			if (logger.isFatalEnabled()) {
				logger.fatal(msg, e);
			}

			throw new ReadFailureException(200030, new String[]{msg}, e);
		} finally {
			// The stream is closed on every path; a failed close turns into a
			// ReadFailureException, which replaces any exception already on its way out.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					throw new ReadFailureException(200031, new String[]{
							JResource.getMessage("JET_2", fileName)}, e);
				}
			}
		}
		return jo;
	}
	
	public JetObject read(DataInputStream dis) throws ReadFailureException{
		return (JetObject) read(dis, false, false);
	}
	
	public JetObject read(InputStream is) throws ReadFailureException{
		return (JetObject) read(is, false, false);
	}
	
	private Object read(InputStream is, boolean getUniverse, boolean getForm) throws ReadFailureException {
		//Clock
		Clocker clock1 = new Clocker();
		clock1.reset();
		
		checkArg("is != null", is != null);
		
		JetObject jo = null;
		
		//xml
		if (sourceName != null && (this.sourceName.endsWith(".cls.xml") || this.sourceName.endsWith(".cat.xml"))) {
			synchronized(this){
				try {
					jo = XMLToObject.toObject(sourceName);
					this.setEditable();
				}catch (LoadXSDException e) {
					throw new ReadFailureException(200022, new String[] { e.getMessage() }, e);
				}
			}
		}else{
			DataInputStream dis = new DataInputStream(is);
			// Prefix for log and error messages, for example "a.cls: ".
			String lead = (sourceName == null) ? "" : sourceName + ": ";
			
			// Holding the lock prevents two reads on one reader from mixing header, string and
			// encoding fields.
			synchronized (this) {
				try {
					readHeader(dis);
					if(getUniverse){
						// These early returns leave the lock at once, so the clock output and the
						// setVersion call below do not run for section lookups.
						if(this.version < 7) return null;
						return readUniverseName(dis, true);
					}
					if(getForm){
						if(this.version < 9) return null;
						return readFormula(dis);
					}
					
					readStrings(dis);
					jo = readObjectTree(dis);
					// as JetCParser and XMLToObject do: references resolve through the root's names
					if (jo instanceof JetRootable) {
						jo.createNamingSystemB();
					}
					
					//Catalog Name
					byte[] secTuple = findSection(BinaryJetC.GUNameTagIdentifier, dis);
					
					String catName = null;
					if (secTuple != null) {
						if (this.encodingName != null) {
							catName = new String(secTuple, this.encodingName);
						} else {
							catName = new String(secTuple);
						}
						// set
						JetProperty prop = jo.nameToProperty("CatalogName");
						if (prop != null){
							prop.set(catName);
						}
					}
				} catch (IOException e) {
					if (logger.isFatalEnabled()) {
						logger.fatal(lead, e);
					}
					throw new ReadFailureException(200032, new String[] { lead,
							e.getClass().getName(), e.getMessage() }, e);
				} catch (InvalidJetCVersionException e) {
					if (logger.isFatalEnabled()) {
						logger.fatal(lead, e);
					}

					throw new ReadFailureException(200033, new String[] { lead,
							e.getClass().getName(), e.getMessage() }, e);
				} catch (InvalidJetCFileFormatException e) {

					if (logger.isFatalEnabled()) {
						logger.fatal(lead, e);
					}
					throw new ReadFailureException(200034, new String[] { lead,
							e.getClass().getName(), e.getMessage() }, e);
				} catch (ClassNotFoundException e) {
					if (logger.isFatalEnabled()) {
						logger.fatal(lead, e);
					}
					throw new ReadFailureException(200035, new String[] { lead,
							e.getClass().getName(), e.getMessage() }, e);
				} catch (InstantiationException e) {
					if (logger.isFatalEnabled()) {
						logger.fatal(lead, e);
					}
					throw new ReadFailureException(200036, new String[] { lead,
							e.getClass().getName(), e.getMessage() }, e);
				} catch (IllegalAccessException e) {
					if (logger.isFatalEnabled()) {
						logger.fatal(lead, e);
					}
					throw new ReadFailureException(200037, new String[] { lead,
							e.getClass().getName(), e.getMessage() }, e);
				} catch (InvalidPropertyValueException e) {
					if (logger.isFatalEnabled()) {
						logger.fatal(lead, e);
					}
					throw new ReadFailureException(200038, new String[] { lead,
							e.getClass().getName(), e.getMessage() }, e);
				}
			}
		}
		
		//Clock
		clock1.output("Load ".concat((sourceName != null) ? sourceName : ""));
		
		// Copies the header version onto the root so later code can learn which format produced
		// it.
		if(jo instanceof JetRootable){
			((JetRootable)jo).setVersion(version);
		}
		return jo;
	}

	public int getVersion() {
		return version;
	}
	
	public int getBuildNumber() {
		return buildNumber;
	}

	public void readHeader(String fileName) throws IOException, InvalidJetCVersionException,
			InvalidJetCFileFormatException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName);
			readHeader(new DataInputStream(fis));
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}

	public void readHeader(DataInputStream dis) throws IOException, InvalidJetCVersionException,
			InvalidJetCFileFormatException {
		// Header layout: magic, version, string byte size, string count, object byte size, an int
		// that is skipped, build number, and another skipped int, each as a big-endian 32-bit
		// value.
		if (dis.readInt() != BinaryJetC.JetCMagicNumber)
			throw new InvalidJetCFileFormatException(200039);
		this.version = dis.readInt();
		if (this.version > BinaryJetC.currentVersion) {
			// The message gets the high and low 16 bits of the version as separate numbers.
			throw new InvalidJetCVersionException(200040, new String[] {
					String.valueOf(version >> 16), String.valueOf(version & 0xFFFF) }, null);
		}
		this.stringDataSize = dis.readInt();
		this.stringCount = dis.readInt();
		// The upper bound keeps stringCount * 4 from overflowing in the subtraction below and in
		// the later skip calculations.
		if (this.stringCount < 0 || this.stringCount > Integer.MAX_VALUE / 4) {
			throw new InvalidJetCFileFormatException(200039);
		}
		// the stored size includes the table of string lengths
		this.stringDataSize -= stringCount * 4;
		this.objectDataSize = dis.readInt();
		if (this.stringDataSize < 0 || this.objectDataSize < 0) {
			throw new InvalidJetCFileFormatException(200039);
		}
		dis.readInt();
		this.buildNumber = dis.readInt();
		dis.readInt();
	}

	/**
	 * Reads the whole length table and then all text before decoding anything; entries are
	 * consecutive, so each string starts where the previous one ended.
	 */
	private void readStrings(DataInputStream dis) throws IOException,
			UnsupportedEncodingException {
		int a, offset;
		// arrEntry is reused across strings and only grows when an entry is longer than its
		// current size.
		byte[] arrLengths = null, arrData = null, arrEntry = new byte[256];
		String[] strs = new String[stringCount];

		arrLengths = new byte[4 * stringCount];
		arrData = new byte[stringDataSize];

		dis.readFully(arrLengths);
		dis.readFully(arrData);
		offset = 0;
		a = 0;
		int lp_sigLength = 0;
		for (int i = 0; i < this.stringCount; i++) {
			// Big-endian assembly: bytes 00 00 01 02 give 258, and masking the lower three bytes
			// stops sign extension; a set top bit makes the value negative and is rejected below.
			a = (((((arrLengths[lp_sigLength++] << 8) | (arrLengths[lp_sigLength++] & 255)) << 8) | (arrLengths[lp_sigLength++] & 255)) << 8)
					| (arrLengths[lp_sigLength++] & 255);
			// Rejects a length that would read past the remaining text, for example 30 when only
			// 28 bytes are left.
			if (a < 0 || a > arrData.length - offset) {
				throw new IOException("Invalid string length: " + a);
			}
			if (arrEntry.length < a) {
				arrEntry = new byte[a];
			}
			System.arraycopy(arrData, offset, arrEntry, 0, a);

			// Index 0 must be processed first, because it sets encodingName, which every later
			// index depends on.
			if(this.version < 0x10000) {
				strs[i] = new String(arrEntry, 0, a);
			} else if (i > 0) {
				strs[i] = new String(arrEntry, 0, a, this.encodingName);
			} else {
				// the first string holds the encoding
				if(this.version >= 0x10004){
					this.encodingName = BinaryJetC.charsetName;
					strs[i] = this.encodingName;
				}else{
					// Before 0x10004 the stored name is kept in the table, but the other strings
					// are decoded with Encoding.getEncoding(), not with that name.
					this.encodingName = new String(arrEntry, 0, a);
					strs[i] = this.encodingName;	
					this.encodingName = Encoding.getEncoding();
				}
			}
			offset += a;
		}
		this.strings = strs;
	}

	/**
	 * Rebuilds the object tree from a flat byte stream with an explicit stack: each object record
	 * pushes, an end tag pops, and a children tag starts the next object as a child of the top of
	 * the stack. Any read past the end of the data becomes an InvalidJetCFileFormatException.
	 */
	private JetObject readObjectTree(DataInputStream dis) throws IOException,
			UnsupportedEncodingException, InvalidJetCFileFormatException, ClassNotFoundException,
			InstantiationException, IllegalAccessException, InvalidPropertyValueException {
		int propCount;
		int instName, className, nameIdx, value;
		int nestDepth = 0, stackSize = 0;
		JetObject jo, stack[] = new JetObject[stackSize += 20];
		byte[] arrData;
		int b1, b2;
		byte c3;
		long b4;
		// Byte 0 is the leading tag checked below, so record parsing starts at offset 1.
		int lp = 1;

		arrData = new byte[this.objectDataSize];
		dis.readFully(arrData);
		
		// instance name -> naming count
		Hashtable naming_table = null;

		if (arrData[0] != BinaryJetC.ClassDescriptionTagIdentifier) {
			throw new InvalidJetCFileFormatException(200041);
		}
		try {
			for (;;) {
				instName = (((((arrData[lp++] << 8) | (arrData[lp++] & 255)) << 8) | (arrData[lp++] & 255)) << 8)
						| (arrData[lp++] & 255);
				className = (((((arrData[lp++] << 8) | (arrData[lp++] & 255)) << 8) | (arrData[lp++] & 255)) << 8)
						| (arrData[lp++] & 255);
				// For the root, the second index names the class and the first names the instance;
				// nested records store them the other way round, as the calls below show.
				Class objClass = Class.forName(
						strings[(nestDepth == 0) ? className : instName], false,
						JetCReader.class.getClassLoader());
				if (!JetObject.class.isAssignableFrom(objClass)) {
					throw new InvalidJetCFileFormatException(200041);
				}
				jo = (JetObject) objClass.newInstance();
				//for editable jetform
				if(this.editable){
					jo.setEditable();
				}
				
				// Subreports from versions up to 0x1000D get their cache turned off.
				if(version<=0x1000D && jo instanceof JetRptSubReport){
					((JetRptSubReport)jo).cache.set(false);
				}

				if (nestDepth == 0) {
					if (jo instanceof JetRootable) {
						jo.setInstName(strings[instName]);
					}

					if(strings[className].equals("jet.report.JetRptReportPanel")){
						boolean isVerPrior = (version < 0x10007 && editable);
						if(isVerPrior){
							naming_table = new Hashtable();
						}
					}
					
				} else {
					// Children are attached to their parent before their own properties are read.
					jo.setInstName(strings[className]);
					((JetContainable) stack[nestDepth - 1]).add(jo);
				}
				
				// count the instances per name
				if(naming_table !=null){
					String name = jo.getInstName();
					Object obj = naming_table.get(name);
					// The first time a name appears it is stored as 0 and each repeat adds one, so
					// two objects named "a" leave "a" mapped to 1.
					int num = (obj!=null)? 
						((Integer)obj).intValue() + 1 :0;
					naming_table.put(name, new Integer(num));
				}
				
				// The stack grows in steps of 20, so nesting depth has no fixed limit.
				if (nestDepth >= stackSize) {
					JetObject[] reallocStack = new JetObject[stackSize + 20];
					System.arraycopy(stack, 0, reallocStack, 0, stackSize);
					stackSize += 20;
					stack = reallocStack;
				}
				stack[nestDepth++] = jo;

				sections: for (;;) {
					switch (arrData[lp++]) {
					case BinaryJetC.EndClassBodyTagIdentifier:
						// end of the current object
						if (--nestDepth <= 0) {
							return stack[0];
						}
						jo = stack[nestDepth - 1];
						break;
					case BinaryJetC.ChildrenTag:
						// another object follows
						break sections;
					case BinaryJetC.PropertyTagIndentifier: {
						propCount = (((((arrData[lp++] << 8) | (arrData[lp++] & 255)) << 8) | (arrData[lp++] & 255)) << 8)
								| (arrData[lp++] & 255);
						// The section length is in bytes and is divided by BinaryJetC.propertySize
						// to get the entry count; each entry is read as a 4-byte name index, a
						// type byte and a 4-byte value.
						propCount = propCount / BinaryJetC.propertySize;
						for (int i = 0; i < propCount; i++) {
							nameIdx = (((((arrData[lp++] << 8) | (arrData[lp++] & 255)) << 8) | (arrData[lp++] & 255)) << 8)
									| (arrData[lp++] & 255);
							JetProperty op = jo.nameToProperty(strings[nameIdx]);
							String propName = strings[nameIdx];
							if (op == null && createMissingProps) {
								op = new JetString(jo, strings[nameIdx]);
							}
							// value type at lp, value in the next four bytes
							value = (((((arrData[lp + 1] << 8) | (arrData[lp + 2] & 255)) << 8) | (arrData[lp + 3] & 255)) << 8)
									| (arrData[lp + 4] & 255);
							if (arrData[lp] == BinaryJetC.PTypeInt) {
								// Older files need integer conversion: the named sizes go from
								// pixels to units, and unit numbers are rescaled, for example 12 *
								// 5760 / 120 = 576 up to 0x10001, and 65535 * 5760 / 0xFFFF = 5760
								// up to 0x10004.
								if(this.version < 0x10003){
									if (op != null && (propName.equals("FontSize")
											|| propName.equals("BorderSize")
											|| propName.equals("LabelWidth"))) {
										value = Unit.convertPixelToUnit(value);
									} else if(op != null && op instanceof JetUnitNumber) {
										if (this.version <= 0x10001) {
											value = (int) Math.round((value * 5760.0) / 120.0);
										} else if (this.version <= 0x10004) {
											value = (int) Math.round((value * 5760.0) / 0xFFFF);
										}
									}
								}else if( this.version <= 0x10004 && op != null
										&& op instanceof JetUnitNumber) {
									value = (int) Math.round((value * 5760.0) / 0xFFFF);
								}
								
								if (op != null) {
									((Integerable) op).setInt(value);
								} else {
									// Unknown int properties are passed to per-class handlers;
									// objects of any other class drop the value.
									if (jo instanceof JRObjectTemplate) {
										((JRObjectTemplate) jo).setInt(propName, value, version);
									} else if (jo instanceof JetRptBreakContainer) {
										((JetRptBreakContainer) jo).setInt(propName, value, version);
									} else if (jo instanceof JetRptParamLink) {
										((JetRptParamLink) jo).setInt(propName, value);
									} else if(jo instanceof JetRptCTAggInfo){
										((JetRptCTAggInfo)jo).setInt(propName, value);
									}
								}
							} else if (arrData[lp] == BinaryJetC.PTypeFloat) {
								// The four value bytes hold the float's IEEE bit pattern, and unit
								// numbers are converted to pixels.
								float f = Float.intBitsToFloat(value);
								if (op instanceof JetUnitNumber) {
									((JetUnitNumber) op).set(Unit.convertUnitToPixel(f));
								} else {
									((JetNumber) op).set(f);
								}
							} else if (op instanceof JetReference) {
								// A reference is either cleared by the null type or set by name
								// from the string table; any other value type is a format error.
								if (arrData[lp] == BinaryJetC.PTypeNull) {
									((JetReference) op).setReference(null);
								} else if (arrData[lp] == BinaryJetC.PTypeReference) {
									((JetReference) op).set(strings[value]);
								} else {
									throw new InvalidPropertyValueException(200029,
											new String[] { op.getName(), strings[value] }, null);
								}
							} else if (arrData[lp] == BinaryJetC.PTypeSpecial) {
								if (op != null) {
									op.setChangeByObject(strings[value]);
								} else {
									if (jo instanceof JRObjectTemplate) {
										((JRObjectTemplate) jo).setChangeBy(propName,
												strings[value]);
									} else if (jo instanceof JetRptBreakContainer) {
										((JetRptBreakContainer) jo).setChangeBy(propName,
												strings[value]);
									}
								}
							} else if(op != null && this.version < 0x10003 && (propName.equals("LineWidth") ||propName.equals("BorderWidth"))){
								// Old files store these widths as pixel strings, which are parsed
								// and converted to units.
								value = Unit.convertPixelToUnit(Integer.parseInt(strings[value]));
								((JetUnitNumber) op).setUnitValue(value);
							}else if(this.version < 0x10003 && (propName.equals("LineWidth") ||propName.equals("BorderWidth"))){
								value = Integer.parseInt(strings[value]);
								if(jo instanceof JRObjectTemplate){
									((JRObjectTemplate) jo).setInt(propName, value, version);
								}
							}else if(op != null){
								// Only at exactly 0x10009 is RTF text converted, and the result is
								// written back into the string table, so later uses of the same
								// index see the converted text.
								if (this.version == 0x10009 && op.getName().equals("RTFProperty")) {
									strings[value] = convertRTF.convert(strings[value]);
								}
								op.setUnitValue(strings[value]);
							} else if (propName.endsWith("_by")) {
								// A name such as "Color_by" becomes setChangeBy("Color", ...).
								String changedName = propName.substring(0,
										propName.length() - 3);
								if (jo instanceof JRObjectTemplate) {
									((JRObjectTemplate) jo).setChangeBy(changedName,
											strings[value]);
								} else if (jo instanceof JetRptBreakContainer) {
									((JetRptBreakContainer) jo).setChangeBy(changedName,
											strings[value]);
								}
							} else if(propName.equals("TopAttach") || propName.equals("BottomAttach")){
								// Attachment targets are stored as names for now, since the
								// objects they point to may not have been read yet.
								if(jo instanceof JetRptGeometryObject){
									((JetRptGeometryObject)jo).setTempName(propName, strings[value]);
								}else if(jo instanceof JetRptTable){
									((JetRptTable)jo).setTempName(propName, strings[value]);
								}
							} else {
								// Any remaining unknown string property goes to the object's
								// setPrimUnit, if its class has one.
								if (jo instanceof JRObjectTemplate) {
									((JRObjectTemplate) jo).setPrimUnit(
											propName, strings[value]);
								} else if (jo instanceof JetRptBreakContainer) {
									((JetRptBreakContainer) jo).setPrimUnit(
											propName, strings[value]);
								} else if (jo instanceof JetRptDataSource) {
									((JetRptDataSource) jo).setPrimUnit(propName,
											strings[value]);
								} else if (jo instanceof JetRptSubLink) {
									((JetRptSubLink)jo).setPrimUnit(propName, strings[value]);
								} else if(jo instanceof JetRptCTAggInfo){
									((JetRptCTAggInfo)jo).setPrimUnit(propName, strings[value]);
								}
							}
							// skip value type and value
							lp += 5;
						}
						break;
					}
					case BinaryJetC.NameTableTagIndentifier: {
						propCount = (((((arrData[lp++] << 8) | (arrData[lp++] & 255)) << 8) | (arrData[lp++] & 255)) << 8)
								| (arrData[lp++] & 255);
						// Each entry holds 8 bytes: a name index and a count.
						propCount = propCount / 8;
						if (propCount > 0) {
							Hashtable table = new Hashtable();
							for (int i = 0; i < propCount; i++) {
								nameIdx = (((((arrData[lp++] << 8) | (arrData[lp++] & 255)) << 8) | (arrData[lp++] & 255)) << 8)
										| (arrData[lp++] & 255);
								value = (((((arrData[lp++] << 8) | (arrData[lp++] & 255)) << 8) | (arrData[lp++] & 255)) << 8)
										| (arrData[lp++] & 255);
								table.put(strings[nameIdx], new Integer(value));
							}
							((JetRootable) jo).setNamingCount((naming_table==null)?table:naming_table);							
						}
						break;
					}
					// Layout: a length that counts the 4-byte name index plus the payload, then
					// the name index, then the payload; a length of 10 gives 6 payload bytes. The
					// payload is skipped if the property is not a BytedProperty.
					case BinaryJetC.BytesTypedPropertyTagIdentifier: {
						b1 = (((((arrData[lp++] << 8) | (arrData[lp++] & 255)) << 8) | (arrData[lp++] & 255)) << 8)
								| (arrData[lp++] & 255);
						b2 = (((((arrData[lp++] << 8) | (arrData[lp++] & 255)) << 8) | (arrData[lp++] & 255)) << 8)
								| (arrData[lp++] & 255);
						b1 -= 4;
						if (b1 < 0 || b1 > arrData.length - lp) {
							throw new InvalidJetCFileFormatException(200041);
						}
						byte[] arrOpaque = new byte[b1];
						System.arraycopy(arrData, lp, arrOpaque, 0, b1);
						lp += b1;
						JetProperty op = jo.nameToProperty(strings[b2]);
						if (op instanceof BytedProperty) {
							((BytedProperty) op).setByteArray(arrOpaque);
						}
						break;
					}
					case BinaryJetC.LongTypedPropertyTagIdentifier:
					case BinaryJetC.DoubleTypedPropertyTagIdentifier: {
						// The tag byte just read is saved to choose between long and double
						// decoding.
						c3 = arrData[lp - 1];
						// The section length is skipped, because the layout is fixed: a name index
						// followed by 8 value bytes.
						lp += 4;
						b2 = (((((arrData[lp++] << 8) | (arrData[lp++] & 255)) << 8) | (arrData[lp++] & 255)) << 8)
								| (arrData[lp++] & 255);

						JetProperty prop = jo.nameToProperty(strings[b2]);

						if (prop == null) {
							// Unknown properties still consume their 8 value bytes, so the
							// following records stay aligned.
							lp += 8;

						} else {
							b4 = ((((((((((long) arrData[lp++] << 8) | (arrData[lp++] & 255)) << 8) | (arrData[lp++] & 255)) << 8)
									| (arrData[lp++] & 255)) << 8 | (arrData[lp++] & 255)) << 8 | (arrData[lp++] & 255)) << 8
									| (arrData[lp++] & 255)) << 8 | (arrData[lp++] & 255);
							if (c3 == BinaryJetC.LongTypedPropertyTagIdentifier) {
								if (prop instanceof JetUnitNumber) {
									((JetUnitNumber) prop).set(Unit.convertUnitToPixel(b4));
								} else {
									((JetNumber) prop).set(b4);
								}
							} else {
								if (prop instanceof JetUnitNumber) {
									((JetUnitNumber) prop).set(Unit.convertUnitToPixel(Double.longBitsToDouble(b4)));
								} else {
									((JetNumber) prop).set(Double.longBitsToDouble(b4));
								}
							}
						}
						break;
					}
					default:
						// Unknown section tags are skipped by their length prefix, so newer
						// section kinds do not stop the parse.
						int skipLen = (((((arrData[lp++] << 8) | (arrData[lp++] & 255)) << 8) | (arrData[lp++] & 255)) << 8)
								| (arrData[lp++] & 255);
						lp += skipLen;
						break;
					}
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			if (logger.isFatalEnabled()) {
				logger.fatal("", e);
			}
			throw new InvalidJetCFileFormatException(200042, e);
		}
	}

	private byte[] readFormula(DataInputStream dis) throws IOException {
		// Jumps over the length table, the string text and the object data straight to the
		// trailing sections.
		dis.skip(this.stringCount * 4 + this.stringDataSize + this.objectDataSize);
		return findSection(BinaryJetC.formulaClassTagIdentifier, dis);
	}
	
	/**
	 * Reads only the first string (the encoding entry) to choose the charset, then skips the rest
	 * of the body and searches for the name section.
	 */
	private String readUniverseName(DataInputStream dis, boolean isTop) throws IOException{
		int skipLen = this.stringCount * 4 + this.stringDataSize + this.objectDataSize;
		
		//encoding
		if(this.version >= 0x10000 ){
			byte[] arrLength = new byte[4];
			dis.readFully(arrLength);
			
			int curLength = (((((arrLength[0] << 8) | (arrLength[1] & 255)) << 8) | (arrLength[2] & 255)) << 8)
			| (arrLength[3] & 255);
			
			// The first length has already been read, so only the other stringCount - 1 entries
			// are skipped.
			dis.skip(this.stringCount*4-4);
			
			if (curLength < 0 || curLength > this.stringDataSize) {
				throw new IOException("Invalid string length: " + curLength);
			}
			byte[] arrEncoding = new byte[curLength];
			dis.readFully(arrEncoding);
		
			if(this.version >= 0x10004){
				this.encodingName = BinaryJetC.charsetName;
			}else{
				this.encodingName = Encoding.getEncoding();
			}
			// Example: 3 strings, 28 text bytes and 100 object bytes give 140; with a 5-byte first
			// string, 140 - (12 + 5) = 123 bytes remain to skip.
			skipLen = skipLen - (this.stringCount*4 + curLength);
		}
		
		dis.skip(skipLen);
		
		//Catalog Name
		byte[] secTuple = findSection(BinaryJetC.GUNameTagIdentifier, dis);
		
		String catName = null;
		if (secTuple != null) {
			if (this.encodingName != null) {
				catName = new String(secTuple, this.encodingName);
			} else {
				catName = new String(secTuple);
			}
		}
		
		return catName;
	}
	
	/**
	 * Each section has a type byte and a big-endian length that includes its own four bytes;
	 * non-matching sections are skipped, and the result is null when the stream runs out first.
	 */
	private byte[] findSection(byte secType, DataInputStream dis) throws IOException{
		byte[] arrTuple = new byte[5];
		int len;
		// The search ends when available() reports zero.
		while (dis.available() > 0) {
			dis.readFully(arrTuple);
			len = (((((arrTuple[1] << 8) | (arrTuple[2] & 255)) << 8) | (arrTuple[3] & 255)) << 8)
			| (arrTuple[4] & 255);
			len -= 4;
			if (arrTuple[0] == secType) {
				if (len < 0) {
					throw new IOException("Invalid section length: " + len);
				}
				byte[] secTuple = new byte[len];
				dis.readFully(secTuple);
				return secTuple;
			} else {
				dis.skip(len);
			}
		}
		return null;
	}

	/**
	 * Throws IllegalArgumentException with the condition text as its message when the argument
	 * check fails.
	 */
	private void checkArg(String cond, boolean b) {
		if (!b) {
			throw new IllegalArgumentException(cond);
		}
	}

}
