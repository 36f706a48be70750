package jet.jetc;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.JResource;
import jet.controls.BytedProperty;
import jet.controls.Integerable;
import jet.controls.JetContainable;
import jet.controls.JetEnumeration;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.controls.JetRootable;

/**
 * Writes a JetC document to an OutputStream from a JetObject tree.
 * <P>
 */
public class JetCWriter{
	private boolean writeAllProperties = false;
	/**
	 * Indexes count up from 0 in order of first use.
	 */
	private Hashtable nameIndex = new Hashtable(); //name -> index in the name table
	private byte headerBuffer[] = new byte[BinaryJetC.FileHeaderSize];
	/**
	 * Size of each body and name buffer. BufferStep is the growth step for the buffer arrays and
	 * the depth stacks.
	 */
	private static final int BufferSize = 5000, BufferStep = 20;
	/**
	 * Total used length of all completed body buffers, so bufferOffset + currentPos is the body
	 * size so far.
	 */
	private int bufferOffset; //pointer to file location of the current buffer
	private byte buffers[][];
	private byte currentBuffer[]; //buffers[bufferCount - 1]
	private int bufferLengths[];
	private int currentPos; // =0
	private int bufferCount; // =0;

	/**
	 * The name table grows in 80-byte steps of 20 four-byte entries.
	 */
	private static final int NameBufferStep = 20, SmallNameBufferSize = 80;
	private byte nameBuffers[][];
	/**
	 * The 4-byte big-endian byte length of each name, in index order.
	 */
	private byte nameTableBytes[];
	private byte nameBuffer[];
	private int nameBufferPos; //=0
	/**
	 * Sum of encoded name lengths; part of the header's name section length.
	 */
	private int nameBytesTotal; //byte total allocation
	private int nameCount; // =0;
	private int nameBufferCount; //=0
	private String catalogName = null;
	/**
	 * One default instance per class, shared by all objects of that class within one write.
	 */
	Hashtable templateByClass = new Hashtable(30);
	private String outputFileName = null;


	public JetCWriter()
	{
	}

	/**
	 * Creates a new JetCWriter. If writeAllProperties is set, all non-empty properties of each
	 * object are written instead of only those that differ from the class defaults.
	 */
	public JetCWriter(boolean writeAllProperties)
	{
		this.writeAllProperties = writeAllProperties;
	}

	/**
	 * Writes a JetObject tree to a file given the JetObject at the root (<code>JetObject</code>).
	 * @param object the root of the <code>JetObject</code> tree that is to be written.
	 * @param fileName the path of the file to write the tree to.
	 * @param jetCClassBodyText the class name written for the root object.
	 * @throws WriteFailureException if an error occured in writing to the supplied file.
    **/
	public void write(JetObject object, String fileName, String jetCClassBodyText) throws WriteFailureException
	{
		write(object, fileName, jetCClassBodyText, null);
	}

	/**
	 * Also writes a JetObject tree to a file given the JetObject at the root (<code>JetObject</code>).
	 * @param object the root of the <code>JetObject</code> tree that is to be written.
	 * @param fileName the path of the file to write the tree to.
	 * @param jetCClassBodyText the class name written for the root object.
	 * @param formulas a serialized stream of formulas to be saved with the document. Can be null.
	 * @throws WriteFailureException if an error occured in writing to the supplied file.
	 */
	public void write(JetObject object, String fileName, String jetCClassBodyText, byte formulas[]) throws WriteFailureException
	{
		// check is a no-op, so these conditions are not enforced here.
		check(" o != null && fileName != null && className != null", object != null && fileName != null && jetCClassBodyText != null);
		outputFileName = fileName;
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(fileName);
			write(object, fos, jetCClassBodyText, formulas);
		}
		catch(IOException e)
		{
			throw new WriteFailureException(200043,new String[]{JResource.getMessage("JET_6",fileName)}, null);
		}
		finally
		{
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch(IOException e)
				{
					// An exception thrown here replaces any exception already leaving the try
					// block.
					throw new WriteFailureException(200044, new String[]{JResource.getMessage("JET_2", fileName)}, null);
				}

			}
		}
	}

	/**
	 * Writes a JetObject tree to an OutputStream given the JetObject at the root (<code>JetObject</code>).
	 * This is the standard, underlying write method for JetCWriter.
	 * @param object the root of the <code>JetObject</code> tree that is to be written.
	 * @param os the OutputStream that the tree is to write to.
	 * @param jetCClassBodyText the class name written for the root object.
	 * @throws WriteFailureException if an error occured in writing to the supplied OutputStream.
	 */
	public void write(JetObject object, OutputStream os, String jetCClassBodyText) throws WriteFailureException
	{
		write(object, os, jetCClassBodyText, null);
	}

	/**
	 * Also writes a JetObject tree to an OutputStream given the JetObject at the root (<code>JetObject</code>).
	 * This is the standard, underlying write method for JetCWriter.
	 * @param object the root of the <code>JetObject</code> tree that is to be written.
	 * @param os the OutputStream that the tree is to write to.
	 * @param jetCClassBodyText the class name written for the root object.
	 * @param formulas a serialized stream of formulas to be saved with the document. Can be null.
	 * @throws WriteFailureException if an error occured in writing to the supplied OutputStream.
	 */
	public void write(JetObject object, OutputStream os, String jetCClassBodyText, byte formulas[]) throws WriteFailureException
	{
		check("o != null && os != null && className != null",
			object != null && os != null && jetCClassBodyText != null);

		// All per-write state lives in fields, so concurrent writes on one writer run one after
		// another.
		synchronized(this)
		{
			buffers = new byte[BufferStep][];
			buffers[0] = new byte[BufferSize];
			currentBuffer = buffers[0];
			bufferLengths = new int[BufferStep];

			bufferCount = 1;
			currentPos = 0;
			bufferOffset=0;

			nameBuffers = new byte[NameBufferStep][];
			nameBuffers[0] = new byte[BufferSize];
			nameBuffer = nameBuffers[0];
			nameTableBytes = new byte[SmallNameBufferSize];

			nameBufferPos = 0;
			nameBufferCount = 1;
			nameBytesTotal = 0;
			nameCount = 0;

            String outputName=outputFileName==null?"":outputFileName;
			try{
				// Interned first, so the charset name always gets name index 0.
				internName(BinaryJetC.charsetName);
				// The body is built in memory first because the header needs its total size and
				// the final name count.
				bufferOffset = writeObjectTree(object,jetCClassBodyText, formulas);
				writeHeader(os);

				// The name table takes 4 bytes per name, e.g. 3 names give 12 bytes.
				os.write(nameTableBytes, 0, (nameCount * BinaryJetC.nameTableEntrySize)/2);

				// Every name buffer but the last is filled to its array length, so the name bytes
				// come out as one contiguous run.
				for(int i = 0; i < nameBufferCount-1; i++)
				{
					os.write(nameBuffers[i], 0, nameBuffers[i].length);
				}
				os.write(nameBuffers[nameBufferCount-1], 0, nameBufferPos);

				// Body buffers may end in space left unused by ensureSpace, so only the recorded
				// length is written.
				for(int i = 0; i < bufferCount-1; i++)
				{
					os.write(buffers[i], 0, bufferLengths[i]);
				}
				os.write(buffers[bufferCount-1], 0, currentPos);

				// The catalog name and formulas follow the body as tagged blocks; each is left out
				// when empty.
				if(catalogName != null && catalogName.length() > 0)
				{
					writeTagged(os, BinaryJetC.GUNameTagIdentifier, catalogName.getBytes(BinaryJetC.charsetName));
				}
				if(formulas != null && formulas.length  > 0)
				{
					writeTagged(os, BinaryJetC.formulaClassTagIdentifier, formulas);
				}
			}
			catch(UnsupportedEncodingException e){throw new WriteFailureException(200045, new String[]{outputName, e.getMessage()}, null);}
			catch(IOException e){throw new WriteFailureException(200046, new String[]{outputName, e.getMessage()}, null);}
			catch(InstantiationException e){throw new WriteFailureException(200047, new String[]{outputName, e.getMessage()}, null);}
			catch(IllegalAccessException e){throw new WriteFailureException(200048,new String[]{outputName, e.getMessage()}, null);}
			finally
			{
				buffers = null;
				bufferLengths = null;
				nameBuffers = null;
				nameTableBytes = null;
				// Cleared so the next write numbers names from 0 again and builds fresh templates.
				nameIndex.clear();
				templateByClass.clear();
				outputFileName = null;
				catalogName = null;
			}
		}
	}

	/**
	 * Eight big-endian ints, 32 bytes: magic, version, name section length, name count, body size,
	 * 0, build number, 0.
	 */
	private void writeHeader(OutputStream os) throws IOException{
		DataOutputStream dos = new DataOutputStream(os);

		dos.writeInt((int)BinaryJetC.JetCMagicNumber);
		dos.writeInt(BinaryJetC.currentVersion);
		// Table plus name bytes, e.g. 3 names totalling 40 bytes give 12 + 40 = 52.
		dos.writeInt((nameCount * BinaryJetC.nameTableEntrySize)/2 +nameBytesTotal);
		dos.writeInt(nameCount);
		dos.writeInt(bufferOffset);
		dos.writeInt(0); //always 0
		dos.writeInt(BinaryJetC.buildNumber);
		dos.writeInt(0); //always 0
	}

	private int catalogNameHash = BinaryJetC.universeName.hashCode();
	private Vector bytedProperties = new Vector(10);
	private Vector longDoubleProperties = new Vector(10);
	/**
	 * Writes an object's fixed 9-byte property records, then its byte-array, long and double
	 * entries. Returns only the number of 9-byte records, so the length field covers just those.
	 */
	private int writeObjectProperties(JetObject object) throws UnsupportedEncodingException, InstantiationException, IllegalAccessException
	{
		int propertiesWritten = 0;
		int writeCount = 0;
		boolean isRoot = false;
		if(object instanceof JetRootable && object.getParent() == null) isRoot = true;
		JetObject template = (JetObject)templateByClass.get(object.getClass());
		if(template == null)
		{
			// One default instance per class serves as the comparison template. The class needs an
			// accessible no-arg constructor, or the reflection exceptions propagate.
			template = (JetObject)object.getClass().newInstance();
			template.setEditable();
			templateByClass.put(object.getClass(), template);
		}
		bytedProperties.removeAllElements();
		longDoubleProperties.removeAllElements();

		//With writeAllProperties the object's own properties are enumerated,
		//otherwise those of the template object of the same class.
		Enumeration propEnum;

		// Hashtable keys come in no fixed order, so record order may vary between runs.
		if(writeAllProperties)
		{
			Hashtable props = object.getProperties();
			propEnum = props.keys();
		}
		else
			propEnum = template.getProperties().keys();

		for(; propEnum.hasMoreElements();)
		{
			String name = (String)propEnum.nextElement();
			JetProperty prop = object.nameToProperty(name);
			JetProperty pt = template.nameToProperty(name);


			// On the root only, this property is kept out of the records and written as the
			// trailing catalog-name block.
			if(isRoot && name.hashCode() == catalogNameHash && name.equals(BinaryJetC.universeName))
			{
				catalogName = prop.toString();
			}
			else if(prop instanceof BytedProperty)
			{
			  byte[] bytes = ((BytedProperty) prop).toByteArray();
			  bytedProperties.addElement(name);
			  bytedProperties.addElement(bytes);
			}
			else
			{
				// Interned before the skip test below, so skipped properties still add their names
				// to the table.
				int nameIndex = internName(name);
				int valInt = 0;
				int type = 0;

				if (prop.isChangeByOther() && prop.getChangeBy() == null)
				{ //the property is determined by another object's property
					type = BinaryJetC.PTypeSpecial;
					valInt = internName(prop.getChangeByObject().toString());
				}
				else if(pt instanceof JetReference)
				{
					String valString = prop.toUnitString();
					if(valString == null)
					{
						type = BinaryJetC.PTypeNull;
					}
					else
					{
						type = BinaryJetC.PTypeReference;
						valInt = internName(valString);
					}
				}
				else
				{
					// Without writeAllProperties, values equal to the template's are skipped; with
					// it, only empty strings are skipped. A null value string is always skipped.
					String valString = writeAllProperties ? "" : pt.toUnitString();
					String ptString = prop.toUnitString();
					if(ptString == null || ptString.equals(valString))
						continue;
					// An enumeration is kept by its key, which the objects' setPrimUnit read back.
					if(prop instanceof Integerable && !(prop instanceof JetEnumeration))
					{
						if(prop.isNull())
						{
							type = BinaryJetC.PTypeNull;
						}
						else
						{
							Object obj = prop.getObject();
							if(obj != null)
							{
								// Long and Double values don't fit the 4-byte value field, so they
								// are deferred to 16-byte entries.
								if(obj instanceof Double || obj instanceof Long)
								{
									longDoubleProperties.addElement(name);
									longDoubleProperties.addElement(obj);
									continue;
								}
								else if(obj instanceof Float)
								{
									type = BinaryJetC.PTypeFloat;
									float f = ((Float)obj).floatValue();
									valInt = Float.floatToIntBits(f); // the float's bits are stored as an int
								}
								else
								{
									type = BinaryJetC.PTypeInt;
									valInt = ((Integerable)prop).getInt();
								}
							}
							else
							{
								type = BinaryJetC.PTypeInt;
								valInt = 0;
							}
						}
					}
					else
					{
						// The type follows the object's string, and the value is always the
						// object's interned string.
						if(ptString == null)
							type = BinaryJetC.PTypeNull;
						else
							type = BinaryJetC.PTypeString;
						valInt = internName(ptString);
					}
				}
				// The check below fires before the 50th, 100th, ... record. It reserves 50 * 9 + 1
				// = 451 bytes for that record and the next 49; the caller reserved room for the
				// first 49.
				int propSize = BinaryJetC.propertySize;
				// every 50 properties, make room for the next 50
				if(++writeCount >= 50)
				{

					if(BufferSize < currentPos+propSize*50+1)
					{
						ensureSpace(propSize*50+1);
					}

					propertiesWritten += 50;
					writeCount = 0;
				}
				currentBuffer[currentPos++] = (byte)(nameIndex >> 24);
				currentBuffer[currentPos++] = (byte)(nameIndex >> 16);
				currentBuffer[currentPos++] = (byte)(nameIndex >> 8);
				currentBuffer[currentPos++] = (byte)(nameIndex);
				currentBuffer[currentPos++] = (byte)type;
				currentBuffer[currentPos++] = (byte)(valInt >> 24);
				currentBuffer[currentPos++] = (byte)(valInt >> 16);
				currentBuffer[currentPos++] = (byte)(valInt >> 8);
				currentBuffer[currentPos++] = (byte)valInt;
			}
		}
		// Total record count, e.g. 123 records give 50 + 50 + 23.
		if(writeCount != 0)
			propertiesWritten += writeCount;
		int size;
		if((size = bytedProperties.size()) > 0)
		{
			for(int j = 0; j < size;)
			{
				String name = (String)bytedProperties.elementAt(j++);
				check("j < i", j < size);
				byte bytes[] = (byte[])bytedProperties.elementAt(j++);
				// Entry layout: tag, 4-byte length, 4-byte name index, data. The length covers the
				// name index and data, e.g. 10 data bytes give 14.
				int len = bytes.length+8;
				if(BufferSize < currentPos+len+1) ensureSpace(len+1);
				currentBuffer[currentPos++] = BinaryJetC.BytesTypedPropertyTagIdentifier;
				int entryLength = len-4;
				currentBuffer[currentPos++] = (byte)(entryLength >> 24);
				currentBuffer[currentPos++] = (byte)(entryLength >> 16);
				currentBuffer[currentPos++] = (byte)(entryLength >> 8);
				currentBuffer[currentPos++] = (byte)entryLength;
				int nameIndex = internName(name);
				currentBuffer[currentPos++] = (byte)(nameIndex >> 24);
				currentBuffer[currentPos++] = (byte)(nameIndex >> 16);
				currentBuffer[currentPos++] = (byte)(nameIndex >> 8);
				currentBuffer[currentPos++] = (byte)nameIndex;
				int srcPos = 0;
				// Copies as much as fits. Data larger than the rest of the buffer continues at the
				// start of fresh buffers, which are written out back to back.
				do
				{
					len = currentBuffer.length - currentPos;
					len = Math.min(len, bytes.length-srcPos);
					System.arraycopy(bytes, srcPos, currentBuffer, currentPos, len);
					currentPos += len;
					srcPos += len;
					if(srcPos < bytes.length)
						ensureSpace(bytes.length-srcPos);
					else
						break;
				}
				while(true);
				if(j >= size) break;
			}
		}

		// Long and double properties are written as separately tagged entries.

		if((size = longDoubleProperties.size()) > 0)
		{
			for(int j = 0; j < size;)
			{
				// Tag, 4-byte length (12, covering name index and value), name index and 8-byte
				// big-endian value.
				int len = 16;
				String name = (String)longDoubleProperties.elementAt(j++);
				check("j < i", j < size);
				Object obj = longDoubleProperties.elementAt(j++);
				if(BufferSize < currentPos+len+1) ensureSpace(len+1);
				currentBuffer[currentPos++] = obj instanceof Long ? BinaryJetC.LongTypedPropertyTagIdentifier
																	: BinaryJetC.DoubleTypedPropertyTagIdentifier;
				int entryLength = len-4;
				currentBuffer[currentPos++] = (byte)(entryLength >> 24);
				currentBuffer[currentPos++] = (byte)(entryLength >> 16);
				currentBuffer[currentPos++] = (byte)(entryLength >> 8);
				currentBuffer[currentPos++] = (byte)entryLength;
				int nameIndex = internName(name);
				currentBuffer[currentPos++] = (byte)(nameIndex >> 24);
				currentBuffer[currentPos++] = (byte)(nameIndex >> 16);
				currentBuffer[currentPos++] = (byte)(nameIndex >> 8);
				currentBuffer[currentPos++] = (byte)nameIndex;
				long lval = obj instanceof Long ? ((Long)obj).longValue() : Double.doubleToLongBits(((Double)obj).doubleValue());
				currentBuffer[currentPos++] = (byte)(lval >> 56);
				currentBuffer[currentPos++] = (byte)(lval >> 48);
				currentBuffer[currentPos++] = (byte)(lval >> 40);
				currentBuffer[currentPos++] = (byte)(lval >> 32);
				currentBuffer[currentPos++] = (byte)(lval >> 24);
				currentBuffer[currentPos++] = (byte)(lval >> 16);
				currentBuffer[currentPos++] = (byte)(lval >> 8);
				currentBuffer[currentPos++] = (byte)lval;
				if(j >= size) break;
			}
		}


		return propertiesWritten;
	}

	/**
	 * Starts a new buffer when the request plus one byte doesn't fit; otherwise it does nothing.
	 * The old buffer keeps its used length, and that length is added to bufferOffset.
	 */
	private void ensureSpace(int spaceRequired)
	{
		if(BufferSize <= currentPos+spaceRequired+1)
		{
			check(" size + 1) < (BufferStep / 10) : "+(spaceRequired+1)+" : "+(BufferSize / 10), spaceRequired+1 < (BufferSize / 10));
			bufferLengths[bufferCount - 1] = currentPos;
			bufferOffset += currentPos;
			if(bufferCount >= buffers.length)
			{
				byte tmp[][] = new byte[buffers.length+BufferStep][];
				int tmp2[] = new int[buffers.length+BufferStep];
				System.arraycopy(buffers, 0, tmp, 0, buffers.length);
				System.arraycopy(bufferLengths, 0, tmp2, 0, buffers.length);
				bufferLengths = tmp2;
				buffers = tmp;
			}
			currentPos = 0;
			currentBuffer = new byte[BufferSize];
			buffers[bufferCount++] = currentBuffer;
		}
	}

	// Writes the object tree depth-first without recursion and returns the total size of the class body.
	private int writeObjectTree(JetObject o, String jetCClassBodyText, byte formulas[]) throws UnsupportedEncodingException, InstantiationException, IllegalAccessException{
		// Explicit stacks: cList holds each open parent's children, and positions holds the index
		// of the next child to visit.
		int maxDepth = BufferStep;
		Object oList[] = new Object[maxDepth];
		Vector cList[] = new Vector[maxDepth];
		int positions[] = new int[maxDepth];
		int depth = 0; //the depth of the left children

		JetObject bo = o; //baseObject;
		String currentClass = jetCClassBodyText; //baseClassName;
		String currentName = bo.getClass().getName(); //baseInstName
		// Each object is written as: type tag (0x00 root, 0x02 child), class name index, instance
		// name index, 0x01, 4-byte property length, records, children, 0xFF.
		int type = BinaryJetC.ClassDescriptionTagIdentifier;
		do
		{
			// room for the class header and the first batch of properties
			if(BufferSize <= currentPos+466) ensureSpace(466);
			// The 466 reserved above covers the 14 header bytes written here plus the first 49
			// property records (441 bytes).
			currentBuffer[currentPos++] = (byte)type; //The class name follows the type

			int classNameIndex = internName(currentClass);
			currentBuffer[currentPos++] = (byte)(classNameIndex >> 24);
			currentBuffer[currentPos++] = (byte)(classNameIndex >> 16);
			currentBuffer[currentPos++] = (byte)(classNameIndex >> 8);
			currentBuffer[currentPos++] = (byte)classNameIndex;

			classNameIndex = internName(currentName);
			currentBuffer[currentPos++] = (byte)(classNameIndex >> 24);
			currentBuffer[currentPos++] = (byte)(classNameIndex >> 16);
			currentBuffer[currentPos++] = (byte)(classNameIndex >> 8);
			currentBuffer[currentPos++] = (byte)classNameIndex;

			currentBuffer[currentPos++] = BinaryJetC.PropertyTagIndentifier; //property tag identifier (it is the implicity sub-tag of a class tag)

			// Saved because writeObjectProperties may move on to a new buffer. The 4-byte length
			// slot reserved here is patched afterwards in the buffer that holds it.
			byte[] bufferLocal = currentBuffer;
			int posLocal =  currentPos;
			currentPos += 4;

			int propertiesWritten = writeObjectProperties(bo);
			// e.g. 12 records give 108 bytes.
			propertiesWritten *=BinaryJetC.propertySize; //the * BinaryJetC.propertySize is for getting the size of the properties in bytes
			bufferLocal[posLocal++] = (byte)(propertiesWritten >> 24);
			bufferLocal[posLocal++] = (byte)(propertiesWritten >> 16);
			bufferLocal[posLocal++] = (byte)(propertiesWritten >> 8);
			bufferLocal[posLocal++] = (byte)(propertiesWritten);

			// A parent with children gets no end tag yet. Its first child is written next, and its
			// 0xFF comes after all of its children.
			if(bo instanceof JetContainable)
			{
				Vector v = ((JetContainable)bo).getChildren();
				if(v.size() != 0)
				{
					// The stacks grow by 20 levels, so deep trees need no recursion.
					if(depth >= maxDepth)
					{
						Object tmpOList[] = new Object[maxDepth+BufferStep];
						Vector tmpCList[] = new Vector[maxDepth+BufferStep];
						int tmpPositions[] = new int[maxDepth+BufferStep];
						System.arraycopy(oList, 0, tmpOList, 0, maxDepth);
						System.arraycopy(cList, 0, tmpCList, 0, maxDepth);
						System.arraycopy(positions, 0, tmpPositions, 0, maxDepth);
						oList = tmpOList;
						cList = tmpCList;
						positions = tmpPositions;
						maxDepth += BufferStep;
					}
					oList[depth] = bo;
					cList[depth] = v;
					positions[depth++] = 1; //always begin at 1, since index 0 is fetched right below.
					bo = (JetObject)v.elementAt(0);
					type = BinaryJetC.ChildrenTag;
					currentClass = bo.getClass().getName();
					currentName = bo.getInstName();
					continue;
				}
			}

			if(BufferSize <= currentPos+1) ensureSpace(1);
			currentBuffer[currentPos++] = BinaryJetC.EndClassBodyTagIdentifier;      //marks the end of the class body
            // Room for at most one end tag per level closed by the loop below.
            if(BufferSize <= currentPos+depth+1) ensureSpace(depth+1);
			while(depth > 0)
			{
				Vector v = cList[depth-1];
				check("v != null", v != null);//since depth is > 0
				int pos = positions[depth-1]; //get next pos

				// All children at this level are done, so close the parent and go up.
				if(v.size() <= pos)
				{
					depth--;
					currentBuffer[currentPos++] = BinaryJetC.EndClassBodyTagIdentifier;
					continue;
				}
				positions[depth-1]++;
				bo = (JetObject)v.elementAt(pos);
				currentClass = bo.getClass().getName();
				currentName = bo.getInstName();
				break;
			}
		}
		while(depth > 0);


		// The root's name counts: the final 0xFF is rewritten as the name-table tag, then come a
		// 4-byte length, 8-byte name-index/count entries and a new 0xFF.
		if(o instanceof JetRootable)
		{
			Hashtable h = ((JetRootable)o).getNamingCount();


			if(h != null && !h.isEmpty())
			{
				// If the current buffer is empty, the last end tag sits at the
				// end of the previous buffer.

				if(currentPos == 0)
				{
					check("classBodyBufferPointer >= 2 && classBody[classBodyBufferPointer-1] == currentBodyBuffer",
						bufferCount >= 2 && buffers[bufferCount-1].equals(currentBuffer));
					buffers[bufferCount-2][bufferLengths[bufferCount-2]-1] = BinaryJetC.NameTableTagIndentifier;
				}
				else
					currentBuffer[currentPos-1] = BinaryJetC.NameTableTagIndentifier;

				int npnc = 0;

				// Reserves room for the 4-byte length, 50 entries (400 bytes) and the closing tag.
				if(BufferSize <= currentPos+409) ensureSpace(409);

				// Saved for the same reason as the property length slot: the entries may move to a
				// new buffer.
				byte bufferLocal[] = currentBuffer;
				int posLocal = currentPos;

				currentPos += 4;
				Enumeration keyEnum = h.keys();
				for(; keyEnum.hasMoreElements();)
				{
					String key = (String)keyEnum.nextElement();
					int nameIndex = internName(key);

					// Values must be Integers; anything else throws ClassCastException.
					int value = ((Integer)h.get(key)).intValue();

					currentBuffer[currentPos++] = (byte)(nameIndex >> 24);
					currentBuffer[currentPos++] = (byte)(nameIndex >> 16);
					currentBuffer[currentPos++] = (byte)(nameIndex >> 8);
					currentBuffer[currentPos++] = (byte)nameIndex;

					currentBuffer[currentPos++] = (byte)(value >> 24);
					currentBuffer[currentPos++] = (byte)(value >> 16);
					currentBuffer[currentPos++] = (byte)(value >> 8);
					currentBuffer[currentPos++] = (byte)value;

					npnc++;
					// Every 50 entries, reserve room for the next 50 and the closing tag.
					if(npnc % 50 == 0)
					{
						if(BufferSize <= currentPos+405) ensureSpace(405);
					}
				}
				int nameTableLength = npnc*8;// because there are 8 bytes per entry in the namecounting
				bufferLocal[posLocal++] = (byte)(nameTableLength >> 24);
				bufferLocal[posLocal++] = (byte)(nameTableLength >> 16);
				bufferLocal[posLocal++] = (byte)(nameTableLength >> 8);
				bufferLocal[posLocal++] = (byte)nameTableLength;
				currentBuffer[currentPos++] = BinaryJetC.EndClassBodyTagIdentifier;
			}
		}


		// The header stores this as the body size.
		return bufferOffset + currentPos; // offset of the current buffer plus the position within it
	}

	/**
	 * Tag byte, then a 4-byte length that counts itself, unlike property entries, e.g. 100 content
	 * bytes give 104.
	 */
	private void writeTagged(OutputStream os, byte id, byte[] bytes) throws IOException
	{
		check("content != null", bytes != null);
		byte tagContentLenInBytes[] = new byte[5];
		int length = 4 + bytes.length; // This length includes the 4 bytes of the length itself
		tagContentLenInBytes[0] = id;
		tagContentLenInBytes[1] = (byte)(length >> 24);
		tagContentLenInBytes[2] = (byte)(length >> 16);
		tagContentLenInBytes[3] = (byte)(length >> 8);
		tagContentLenInBytes[4] = (byte)(length);
		os.write(tagContentLenInBytes);
		os.write(bytes);
	}


	/**
	 * Returns the name's index. The first use appends its bytes and a 4-byte length entry; later
	 * uses only look it up. Names carry no terminator; only the length table separates them.
	 */
	private int internName(String name) throws UnsupportedEncodingException
	{
		check("s != null", name != null);
		Integer i = (Integer)nameIndex.get(name);

		if(i == null)
		{
			nameIndex.put(name, new Integer(nameCount)); // add record to table
			byte bytes[] = name.getBytes(BinaryJetC.charsetName);
			int bytesLen = bytes.length;
			nameBytesTotal += bytesLen;
			int bytesRemaining = BufferSize - nameBufferPos;
			if(bytesLen <= bytesRemaining)
			{
				System.arraycopy(bytes, 0, nameBuffer, nameBufferPos, bytesLen);
				nameBufferPos += bytesLen;
			}
			else //the name is too long to fit into the current name buffer
			{
				// The name is split: its head fills this buffer and the rest starts the next one.
				if(bytesRemaining > 0)
				{
					System.arraycopy(bytes, 0, nameBuffer, nameBufferPos, bytesRemaining);
				}

				// all the left over bytes that didn't fit go here. If they exceed
				// BufferSize, they get a buffer of their own.
				int leftOverLen = bytesLen-bytesRemaining;

				// A remainder of BufferSize or more gets an exact-size buffer of its own, followed
				// by a fresh empty one.
				byte left[] = new byte[leftOverLen >= BufferSize ? leftOverLen : BufferSize];
				System.arraycopy(bytes, bytesRemaining, left, 0, leftOverLen);

				// Two slots may be needed below, hence the extra slot when the remainder gets its
				// own buffer.
				if(nameBufferCount+1 >= NameBufferStep)
				{
					byte tmp[][] = new byte[nameBufferCount+NameBufferStep+(leftOverLen >= BufferSize ? 1 : 0)][];
					System.arraycopy(nameBuffers, 0, tmp, 0, nameBufferCount);
					nameBuffers = tmp;
				}
				nameBuffers[nameBufferCount++] = left;

				if(leftOverLen >= BufferSize)
				{
					nameBuffer = new byte[BufferSize];
					nameBuffers[nameBufferCount++] = nameBuffer;
					nameBufferPos = 0;
				}
				else
				{
					nameBuffer = left;
					nameBufferPos = leftOverLen;
				}
			}
			// Capacity in 4-byte entries; the table grows by 80 bytes, i.e. 20 names.
			if(nameCount >= (nameTableBytes.length >> 2)) //check if we need to expand
			{
				byte tmp[] = new byte[nameTableBytes.length + SmallNameBufferSize];
				System.arraycopy(nameTableBytes, 0, tmp, 0, nameTableBytes.length);
				nameTableBytes = tmp;
			}
			// Entry offset is index * 4, e.g. index 5 uses bytes 20 to 23.
			int i2 = nameCount << 2;
			nameTableBytes[i2++] = (byte)(bytesLen >> 24);
			nameTableBytes[i2++] = (byte)(bytesLen >> 16);
			nameTableBytes[i2++] = (byte)(bytesLen >> 8);
			nameTableBytes[i2++] = (byte)(bytesLen);
			return nameCount++;
		}
		else
		{
			return i.intValue();
		}
	}

	// assertion hook; does nothing
	private final void check(String s, boolean expr) {}

}
