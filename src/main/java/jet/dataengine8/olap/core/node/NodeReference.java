/*
 * Wraps a Node so that several references can share it until one of them changes it. Reading calls
 * go straight to the wrapped node. Every mutating call, including read from a stream, first swaps
 * a shared node for a new Node built from it and clears the shared flag. copy marks this reference
 * shared again and returns a new reference over the same node, so whichever of the two changes
 * first works on its own node.
 */
package jet.dataengine8.olap.core.node;

import com.mirevo.dataservice.util.IntList;

import java.math.BigDecimal;

import jet.dataengine.api.DSException;
import jet.dataengine8.olap.util.CacheObjectInputStream;
import jet.dataengine8.olap.util.CacheObjectOutputStream;
import jet.dataengine8.util.LongArrayList;

/**
 * 节点引用，修改前复制引用的节点。
 */
@SuppressWarnings("rawtypes")
public class NodeReference extends ANode {
	/**
	 * 引用的节点
	 */
	private Node node;
	/**
	 * 为true时仍共享引用的节点，修改前先复制一份
	 */
	private boolean shared = true;
	
	/**
	 * The flag starts true, so even the first reference never changes the Node passed in here; its
	 * first mutation works on a Node built from it.
	 */
	public NodeReference(Node node){
		this.node = node;
	}
	
	/**
	 * Serializing only reads the node, so a shared node is written as it is, without copying.
	 */
	public void write(NodeMetaData metaData, CacheObjectOutputStream out)
			throws DSException {
		this.node.write(metaData, out);
	}
	
	/**
	 * Deserializing overwrites node state, so it counts as a change and triggers the same copy as
	 * the setters below.
	 */
	public void read(NodeMetaData metaData, CacheObjectInputStream in)
			throws DSException {
		if(this.shared){
			this.node = new Node(this.node);
			this.shared = false;
		}
		this.node.read(metaData, in);
	}

	public long getKey() {
		return this.node.getKey();
	}

	public boolean isTotal() {
		return this.node.isTotal();
	}

	public IntList getRowID() throws DSException {
		return this.node.getRowID();
	}

	public void setRowID(IntList rowIDs) throws DSException {
		// This is the same copy-before-change step used by every mutator here; without it, a row
		// ID change would show through every reference made by copy.
		if(this.shared){
			this.node = new Node(this.node);
			this.shared = false;
		}
		this.node.setRowID(rowIDs);
	}

	public void addRowID(int rowID) throws DSException {
		if(this.shared){
			this.node = new Node(this.node);
			this.shared = false;
		}
		this.node.addRowID(rowID);
	}

	public boolean isAggregated() throws DSException {
		return this.node.isAggregated();
	}

	public LongArrayList getSubNodeKeys() throws DSException {
		return this.node.getSubNodeKeys();
	}

	public void setSubNodeKeys(LongArrayList keys) throws DSException {
		if(this.shared){
			this.node = new Node(this.node);
			this.shared = false;
		}
		this.node.setSubNodeKeys(keys);
	}

	public void setCount(int seq, long count) throws DSException {
		if(this.shared){
			this.node = new Node(this.node);
			this.shared = false;
		}
		this.node.setCount(seq, count);
	}

	public long getCount(int seq) throws DSException {
		return this.node.getCount(seq);
	}

	public long getSubNodeCount() throws DSException {
		return this.node.getSubNodeCount();
	}

	public long getRowIDSize() throws DSException {
		return this.node.getRowIDSize();
	}

	public void aggregate(int seq, double value, boolean isNull)
			throws DSException {
		if(this.shared){
			this.node = new Node(this.node);
			this.shared = false;
		}
		this.node.aggregate(seq, value, isNull);
	}

	public void replace(int seq, double sum, double max, double min,
			double count) throws DSException {
		if(this.shared){
			this.node = new Node(this.node);
			this.shared = false;
		}
		this.node.replace(seq, sum, max, min, count);
	}

	public void aggregate(int seq, BigDecimal o) throws DSException {
		if(this.shared){
			this.node = new Node(this.node);
			this.shared = false;
		}
		this.node.aggregate(seq, o);
	}

	public void replace(int seq, BigDecimal sum, BigDecimal max, BigDecimal min,
			BigDecimal count) throws DSException {
		if(this.shared){
			this.node = new Node(this.node);
			this.shared = false;
		}
		this.node.replace(seq, sum, max, min, count);
	}

	@SuppressWarnings("unchecked")
	public void aggregate(int seq, Comparable value, int type)
			throws DSException {
		if(this.shared){
			this.node = new Node(this.node);
			this.shared = false;
		}
		this.node.aggregate(seq, value, type);
	}

	public void replace(int seq, Comparable max, Comparable min)
			throws DSException {
		if(this.shared){
			this.node = new Node(this.node);
			this.shared = false;
		}
		this.node.replace(seq, max, min);
	}

	public Object getValues(int seq) {
		return this.node.getValues(seq);
	}
	
	/**
	 * Both references then share the node, so the first change of either copies it before
	 * touching it.
	 */
	public ANode copy() {
		// The flag must be set on this reference too, or a later change here would alter the node
		// that the new reference still holds.
		this.shared = true;
		return new NodeReference(this.node);
	}
}
