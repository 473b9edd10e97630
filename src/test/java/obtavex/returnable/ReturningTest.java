/*
 * Tests for the exception class Returning, checking that its constructor and methods forward to
 * Vars in the namespace obtavex.returnable.Returning. A test swaps a Var's root with bind, usually
 * to a recorder that appends (tag arg...) to calls. The @After method restore puts every swapped
 * root back, so the Vars must be bound before the call under test and restored after it. The
 * returningPoint and deep helpers reproduce non-local return: a Returning thrown deep in a call
 * stack is caught only by the point it names.
 */
package obtavex.returnable;

import static org.junit.Assert.*;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.Namespace;
import clojure.lang.RT;
import clojure.lang.RestFn;
import clojure.lang.Symbol;
import clojure.lang.Util;
import clojure.lang.Var;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class ReturningTest {

  static final String NS = "obtavex.returnable.Returning";

  // Each Var a test rebinds, with its old root (or null when it had none), put back after the test.
  final Map<Var, Object> oldRoots = new HashMap<>();
  // What the recorders were called with: (tag arg...).
  final List<Object> calls = new ArrayList<>();

  /**
   * The old root is saved only on the first bind of a Var, so binding the same Var twice still
   * restores the first root. A null fn unbinds the root, which the constructor and main treat as
   * an undefined function.
   */
  void bind(String name, IFn fn) {
    RT.classForName(NS); // the class loads the namespace before any old root is read
    Var v = RT.var(NS, name);
    if (!oldRoots.containsKey(v)) oldRoots.put(v, v.hasRoot() ? v.getRawRoot() : null);
    if (fn == null) v.unbindRoot(); else v.bindRoot(fn);
  }

  @After
  public void restore() {
    // A Var that had no root goes back to unbound rather than to a null root.
    for (Map.Entry<Var, Object> e : oldRoots.entrySet()) {
      if (e.getValue() == null) e.getKey().unbindRoot(); else e.getKey().bindRoot(e.getValue());
    }
    oldRoots.clear();
  }

  /**
   * With required arity 0, the function accepts any number of arguments, and doInvoke gets them as
   * a seq. Consing the tag onto it records, for example, r.equals("other") as ("equals" r
   * "other").
   */
  IFn recorder(final String tag, final Object result) {
    return new RestFn() {
      public int getRequiredArity() { return 0; }
      protected Object doInvoke(Object args) { calls.add(RT.cons(tag, args)); return result; }
    };
  }

  static Keyword kw(String name) { return Keyword.intern(null, name); }

  // The returning point of the README's example: takes the value of a Returning aimed at point.
  interface Body { Object run() throws Throwable; }

  /**
   * The points are compared with ==, so only the very object given to the matching throw counts.
   * Any other Returning is rethrown and reaches the next enclosing point.
   */
  static Object returningPoint(Object point, Body body) throws Throwable {
    try {
      return body.run();
    } catch (Returning r) {
      IPersistentMap attributes = (IPersistentMap) r.attributes;
      if (attributes.valAt(kw("returning-point")) == point) return attributes.valAt(kw("value"));
      throw r;
    }
  }

  /**
   * Recurses depth frames before throwing, so the Returning starts several calls below the point
   * that catches it.
   */
  static Object deep(Object point, int depth) throws Returning {
    if (depth == 0) throw new Returning(point, "found");
    return deep(point, depth - 1);
  }

  @Test
  public void firstUseOfTheClassLoadsTheNamespace() throws Exception {
    // Initialising the class is what runs the namespace load; no require comes first.
    Class.forName(NS);
    Namespace ns = Namespace.find(Symbol.intern(NS));
    assertNotNull(ns);
    assertSame(RT.var("clojure.core", "map"), ns.getMapping(Symbol.intern("map")));
    Var init = RT.var(NS, "-init");
    assertTrue(init.isBound());
    // :name and :ns are removed because they hold a symbol and a namespace object, which the map
    // read back from the string cannot equal.
    Object meta = RT.var("clojure.core", "dissoc").invoke(init.meta(), kw("name"), kw("ns"));
    assertTrue(String.valueOf(meta), Util.equiv(RT.readString(
        "{:arglists ([returning-point value]) :line 7 :file \"obtavex/returnable/Returning.clj\"}"), meta));
    // A require after the class has loaded the namespace must complete without throwing.
    RT.var("clojure.core", "require").invoke(Symbol.intern(NS));
  }

  @Test
  public void constructorTakesMessageAndAttributesFromInit() {
    Object point = new Object();
    Returning r = new Returning(point, 42L);
    // The default -init returns [[nil] {...}], so the superclass gets a null message.
    assertNull(r.getMessage());
    assertEquals(RT.map(kw("returning-point"), point, kw("value"), 42L), r.attributes);

    // Rebinding -init changes later constructions. Here the message becomes "boom" and the
    // attributes become {:k 1}, and the recorder shows -init received exactly the two constructor
    // arguments.
    bind("-init", recorder("init", RT.vector(RT.vector("boom"), RT.map(kw("k"), 1L))));
    Returning boom = new Returning(point, 42L);
    assertEquals("boom", boom.getMessage());
    assertEquals(RT.map(kw("k"), 1L), boom.attributes);
    assertEquals(Collections.singletonList(RT.list("init", point, 42L)), calls);
  }

  @Test
  public void constructorWithoutInitThrows() {
    bind("-init", null);
    UnsupportedOperationException e =
        assertThrows(UnsupportedOperationException.class, () -> new Returning(null, null));
    assertEquals("obtavex.returnable.Returning/-init not defined", e.getMessage());
  }

  @Test
  public void valueReturnsToItsOwnPointPastOthers() throws Throwable {
    final Object outer = new Object(), inner = new Object();
    assertEquals(7L, returningPoint(inner, () -> { throw new Returning(inner, 7L); }));
    // deep(outer, 3) throws at depth 0. The inner point sees that outer is not its own point and
    // rethrows, and the outer point returns "found".
    assertEquals("found", returningPoint(outer, () -> returningPoint(inner, () -> deep(outer, 3))));
  }

  @Test
  public void boundFunctionsReplaceMethodsUntilUnbound() throws Exception {
    Returning r = new Returning(null, null);
    Throwable cause = new RuntimeException();
    StackTraceElement[] trace = {new StackTraceElement("C", "m", "C.java", 1)};
    bind("-equals", recorder("equals", true));
    bind("-toString", recorder("toString", "told"));
    bind("-getMessage", recorder("getMessage", "message"));
    bind("-getLocalizedMessage", recorder("getLocalizedMessage", "localized"));
    bind("-getCause", recorder("getCause", cause));
    bind("-initCause", recorder("initCause", r));
    bind("-getStackTrace", recorder("getStackTrace", trace));
    bind("-setStackTrace", recorder("setStackTrace", null));
    bind("-fillInStackTrace", recorder("fillInStackTrace", r));
    bind("-clone", recorder("clone", "copy"));
    // Each forwarded method passes the instance itself as the first argument, followed by the Java
    // arguments, as the recorded calls show.
    assertTrue(r.equals("other"));
    assertEquals("told", r.toString());
    assertEquals("message", r.getMessage());
    assertEquals("localized", r.getLocalizedMessage());
    assertSame(cause, r.getCause());
    assertSame(r, r.initCause(cause));
    assertSame(trace, r.getStackTrace());
    r.setStackTrace(trace);
    assertSame(r, r.fillInStackTrace());
    assertEquals("copy", r.clone());
    assertEquals(Arrays.asList(RT.list("equals", r, "other"), RT.list("toString", r),
        RT.list("getMessage", r), RT.list("getLocalizedMessage", r), RT.list("getCause", r),
        RT.list("initCause", r, cause), RT.list("getStackTrace", r), RT.list("setStackTrace", r, trace),
        RT.list("fillInStackTrace", r), RT.list("clone", r)), calls);

    // Once restored, every method falls back to Throwable. equals becomes identity, toString shows
    // the class name because the message is null, and getStackTrace returns an array other than
    // the one set earlier.
    restore();
    assertFalse(r.equals("other"));
    assertEquals(NS, r.toString());
    assertNull(r.getCause());
    assertNotSame(trace, r.getStackTrace());
  }

  @Test
  public void printStackTraceTakesSpecificThenSharedThenParent() {
    Returning r = new Returning(null, null);
    StringWriter text = new StringWriter();
    PrintWriter writer = new PrintWriter(text, true);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStream stream = new PrintStream(bytes, true);
    // With nothing bound, the Throwable output begins with the class name.
    r.printStackTrace(writer);
    r.printStackTrace(stream);
    assertTrue(text.toString().startsWith(NS));
    assertTrue(bytes.toString().startsWith(NS));

    // The shared -printStackTrace serves all three overloads until an overload-specific Var is
    // bound, which then takes precedence.
    bind("-printStackTrace", recorder("shared", null));
    r.printStackTrace();
    r.printStackTrace(stream);
    r.printStackTrace(writer);
    bind("-printStackTrace-void", recorder("void", null));
    bind("-printStackTrace-PrintStream", recorder("PrintStream", null));
    bind("-printStackTrace-PrintWriter", recorder("PrintWriter", null));
    r.printStackTrace();
    r.printStackTrace(stream);
    r.printStackTrace(writer);
    assertEquals(Arrays.asList(RT.list("shared", r), RT.list("shared", r, stream),
        RT.list("shared", r, writer), RT.list("void", r), RT.list("PrintStream", r, stream),
        RT.list("PrintWriter", r, writer)), calls);
  }

  @Test
  public void cloneUnboundThrowsCloneNotSupportedExceptionUnwrapped() {
    Returning r = new Returning(null, null);
    // Checking the exact class shows that the checked exception is not wrapped in another
    // exception.
    assertEquals(CloneNotSupportedException.class,
        assertThrows(Throwable.class, r::clone).getClass());
  }

  @Test
  public void hashCodeNarrowsAnyNumber() {
    // 4294967297 is 2^32 + 1. Narrowing it to int keeps the low 32 bits, giving 1.
    bind("-hashCode", recorder("hashCode", 4294967297L));
    assertEquals(1, new Returning(null, null).hashCode());
  }

  @Test
  public void fillInStackTraceRunsFromTheConstructorBeforeAttributes() {
    final List<Object> seen = new ArrayList<>();
    // Throwable's constructor calls fillInStackTrace before attributes is assigned, so the bound
    // function sees null.
    bind("-fillInStackTrace", new AFn() {
      public Object invoke(Object self) { seen.add(((Returning) self).attributes); return self; }
    });
    new Returning(null, null);
    assertEquals(Collections.singletonList(null), seen);
  }

  @Test
  public void mainAppliesMainToTheArguments() {
    bind("-main", recorder("main", null));
    // The array elements are spread as separate arguments. An empty array calls -main with no
    // arguments, which records just ("main").
    Returning.main(new String[]{"a", "b"});
    Returning.main(new String[0]);
    assertEquals(Arrays.asList(RT.list("main", "a", "b"), RT.list("main")), calls);
  }

  @Test
  public void mainWithoutMainThrows() {
    // With no -main bound in the namespace, main throws, and the message names the missing Var.
    UnsupportedOperationException e =
        assertThrows(UnsupportedOperationException.class, () -> Returning.main(new String[0]));
    assertEquals("obtavex.returnable.Returning/-main not defined", e.getMessage());
  }
}
