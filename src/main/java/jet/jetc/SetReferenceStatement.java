/*
 * Plain record of one deferred reference assignment; the constructor sets all four fields, and
 * they are read back once the parser resolves references after the whole file is read.
 */
package jet.jetc;

import jet.controls.JetReference;

/**
 * A reference property read by JetCParser whose target object was not read yet: the reference is
 * set to the named object once the whole file is read. Row and column tell where the value stood.
 */
class SetReferenceStatement {

	JetReference ref;
	String value;
	int row;
	int col;

	SetReferenceStatement(JetReference ref, String value, int row, int col) {
		this.ref = ref;
		this.value = value;
		this.row = row;
		this.col = col;
	}
}
