/*
 * Tests JetRptFormula on its own, without a report: parsing, the printed syntax tree, evaluation
 * on the tree, the referenced names, and the Java code generated, compiled and run. Names answers
 * the lookups a formula makes for other formulas, parameters, fields and global variables. record
 * wraps a table of cells as a Record. compile writes the class that FormulatoJava collected, runs
 * javac on it and loads it, so the tests can exec formulas against a record and parameter values.
 */
package jet.formula;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Types;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.connect.DbBigInt;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbDouble;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.exception.FormulaSyntaxErrorException;
import jet.util.FullClassPath;

class JetRptFormulaTest {

  /** The names a formula can use: formulas, parameters and database fields. */
  static class Names implements FormulaContainer {
    Hashtable formulas = new Hashtable();
    Hashtable params = new Hashtable();
    Hashtable fields = new Hashtable();
    VarsTable globals = new VarsTable();

    /**
     * Registers the formula so the container's other formulas find it by name; a later formula of
     * the same name replaces it.
     */
    JetRptFormula formula(String name, String text) {
      JetRptFormula f = new JetRptFormula(name, text, this);
      formulas.put(name, f);
      return f;
    }

    public JetRptFormula getFormula(String name) { return (JetRptFormula) formulas.get(name); }
    public SymbolInfo getParameterType(String name) { return (SymbolInfo) params.get(name); }
    public DbColDesc getDbSQLType(String name) { return (DbColDesc) fields.get(name); }
    public VarsTable getGVarTable() { return globals; }
    public void parseFormulas(boolean unpack) {}
  }

  /** A record of named cells: getCell by name or column gives the cell, other calls nothing. */
  static Record record(Hashtable cells) {
    // A dynamic proxy implements every Record method: getCell looks up by a DbColDesc's column
    // name or by a String key, and every other call returns null.
    return (Record) java.lang.reflect.Proxy.newProxyInstance(Record.class.getClassLoader(), new Class[] {Record.class},
        (proxy, m, args) -> !m.getName().equals("getCell") ? null
            : args[0] instanceof DbColDesc ? cells.get(((DbColDesc) args[0]).getColName()) : args[0] instanceof String ? cells.get(args[0]) : null);
  }

  /** Compiles the class with the JDK's javac on the program's class path, as the catalog does. */
  static JavaFormula compile(FormulatoJava ftj, Path dir) throws Exception {
    Path src = dir.resolve(ftj.getClassName() + ".java");
    Files.writeString(src, ftj.getJavaCode());
    // javac is taken from the running Java home, so these tests need a JDK; a nonzero exit fails
    // the test with the compiler's output as the message.
    String javac = System.getProperty("java.home") + File.separator + "bin" + File.separator + "javac";
    Process p = new ProcessBuilder(javac, "-nowarn", "-classpath", FullClassPath.getFullClassPath(), "-d", dir.toString(),
        src.toString()).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(0, p.waitFor(), out);
    // The loader's parent is JavaFormula's own loader, so the generated class extends the very
    // JavaFormula class the test casts to; with an unrelated loader the cast would fail.
    URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL()}, JavaFormula.class.getClassLoader());
    return (JavaFormula) loader.loadClass(ftj.getClassName()).getDeclaredConstructor().newInstance();
  }

  @Test
  void parsesEvaluatesAndRunsItsCompiledClass(@TempDir Path dir) throws Exception {
    Names names = new Names();
    names.fields.put("PRICE", new DbColDesc("PRICE", Types.DOUBLE, 0, 0, 1));
    SymbolInfo rate = new SymbolInfo();
    rate.setInfo("RATE", null, DataTypeDef.INTEGER, -1, 7, -1, true);
    names.params.put("RATE", rate);
    // Tracing Base: a = 2, then 2 * 3 + 1 = 7; 7 > 5 and not false holds, so a becomes 6, the
    // formula's value. Total is then 6 * RATE + PRICE.
    JetRptFormula base = names.formula("Base", "integer a = 2; a = a * 3 + 1; if (a > 5 and not false) { a = a - 1 } else { a = 0 }; a");
    JetRptFormula total = names.formula("Total", "@Base * @RATE + @\"PRICE\" // the price\n");

    FormulatoJava ftj = new FormulatoJava("Formulas1", null);
    // Only Total is parsed, yet Base's tree is read below, so parsing a formula also parses the
    // formulas it references into the same FormulatoJava.
    total.parseFormula(ftj);

    assertEquals("integer a = 2;a = ((a * 3) + 1);if (((a > 5) and not false)) {a = (a - 1);} else {a = 0;};a;", base.getSyntaxTree().toString(false));
    DbValue v = base.evaluate();
    assertTrue(v instanceof DbBigInt);
    assertEquals(6L, ((DbBigInt) v).get());
    // Base refers to no field or parameter and counts as constant; Total does not.
    assertTrue(base.isConstant());
    assertFalse(total.isConstant());
    assertEquals("[PRICE]", total.getRefDbFld().toString());
    assertEquals("[Base]", total.getRefFormuFld().toString());
    assertEquals("[RATE]", total.getRefParamFld().toString());
    // An integer formula times an integer parameter plus a double field makes a NUMBER formula
    // with a DOUBLE column.
    assertEquals(DataTypeDef.NUMBER, total.formulainfo.formulatype.getDataType());
    assertEquals(Types.DOUBLE, total.getColDesc().getSqlType());
    assertTrue(ftj.getJavaCode().contains("public DbValue f_TOTAL()"));

    JavaFormula jf = compile(ftj, dir);
    Hashtable cells = new Hashtable();
    DbDouble price = new DbDouble();
    price.set(0.5);
    cells.put("PRICE", price);
    DbDouble out = new DbDouble(new DbColDesc("Total", Types.DOUBLE, 0, 0, 1));
    cells.put("Total", out);
    jf.setEnvironment(record(cells));
    jf.params = new Hashtable();
    jf.params.put("RATE", JavaFormula.integer(10));
    // With RATE 10 and PRICE 0.5, 6 * 10 + 0.5 = 60.5.
    assertEquals(60.5, ((DbDouble) total.exec(jf)).get());
    assertEquals(60.5, out.get(), "exec puts the value into the record's cell of the formula");
    // Base has no cell in the record, and execConstFML still returns its value.
    assertEquals(6L, ((DbBigInt) base.execConstFML(jf)).get());
  }

  @Test
  void globalVariablesStartOnceAndAreSharedByTheFormulas(@TempDir Path dir) throws Exception {
    Names names = new Names();
    // n is declared global with 10 as its start; each run of Count adds 1.
    JetRptFormula count = names.formula("Count", "global integer n = 10; n = n + 1");
    JetRptFormula show = names.formula("Show", "\"n=\" + n");
    FormulatoJava ftj = new FormulatoJava("Formulas2", null);
    count.parseFormula(ftj);
    show.parseFormula(ftj);
    assertTrue(count.isGlobal());
    assertEquals(Integer.valueOf(DataTypeDef.INTEGER), names.globals.get("n"));

    JavaFormula jf = compile(ftj, dir);
    // Two runs give 11 and then 12, so the start value is applied only once, and Show, a separate
    // formula, reads the same n.
    count.exec(jf);
    count.exec(jf);
    assertEquals("n=12", show.execConstFML(jf).toString());
  }

  @Test
  void operatorsKeepTheKindOfTheirOperands() throws Exception {
    // Integer operands give integers, but / gives a double even on integers: 7 / 2 is 3.5, while 7
    // % 3 stays the integer 1. + with a string joins text, == compares strings with case, a single
    // = compares as well, and null in arithmetic gives null.
    assertEquals("7", value("1 + 2 * 3").toString());
    assertTrue(value("7 / 2") instanceof DbDouble);
    assertEquals(3.5, ((DbDouble) value("7 / 2")).get());
    assertEquals(1L, ((DbBigInt) value("7 % 3")).get());
    assertEquals("a1.5", value("\"a\" + 1.5").toString());
    assertEquals("true", value("1 < 2 && !(2 <= 1) || false").toString());
    assertEquals("false", value("\"b\" == \"B\"").toString());
    assertEquals("true", value("-(1 - 3) = 2").toString());
    assertTrue(value("null + 1").isNull());
  }

  private static DbValue value(String text) throws Exception {
    JetRptFormula f = new JetRptFormula("F", text, new Names());
    // With null in place of a FormulatoJava no Java code is made, and evaluate works on the tree
    // alone.
    f.parseFormula(null);
    return f.evaluate();
  }

  @Test
  void syntaxErrorsNameTheFormula() {
    Names names = new Names();
    // The texts fail in different ways: a missing operand, an unknown name, an unknown field, an
    // open string, two values without an operator, a bare type, an if body without braces, and
    // empty text. Each failure must still carry the formula's name.
    String[] bad = {"1 +", "x + 1", "@NOFIELD", "\"open", "1 2", "integer", "if (true) 1", ""};
    for (String text : bad) {
      FormulaSyntaxErrorException e = assertThrows(FormulaSyntaxErrorException.class,
          () -> names.formula("Bad", text).parseFormula(null), text);
      assertEquals("Bad", e.getFormulaName());
    }
    // A and B refer to each other, so parsing A fails on the cycle.
    names.formula("A", "@B + 1");
    names.formula("B", "@A");
    assertThrows(FormulaSyntaxErrorException.class, () -> names.getFormula("A").parseFormula(null));
  }

  @Test
  void aSingleConditionHasItsSqlForm() throws Exception {
    Names names = new Names();
    names.fields.put("QTY", new DbColDesc("QTY", Types.INTEGER, 0, 0, 1));
    names.fields.put("NAME", new DbColDesc("NAME", Types.VARCHAR, 0, 0, 1));
    JetRptFormula f = names.formula("W", "@QTY >= 2 and not (@NAME <> \"O'Neil\")");
    f.parseFormula(null);
    // The SQL form drops the @, doubles the single quote inside the string and spells the
    // operators AND and NOT.
    assertEquals("((QTY >= 2) AND (NOT (NAME <> 'O''Neil')))", f.formulainfo.root.getValue());
    // A formula that uses a variable has no SQL form, and root stays null.
    f = names.formula("V", "integer i = 1; @QTY > i");
    f.parseFormula(null);
    assertNull(f.formulainfo.root);
  }
}
