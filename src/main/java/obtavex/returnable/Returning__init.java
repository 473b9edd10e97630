/*
 * Sets up and binds the Clojure `-init` function for the obtavex.returnable.Returning namespace.
 * The static block first builds the Vars, keywords and metadata in initConstants. It then pushes
 * namespace and class-loader thread bindings and runs load. Load switches into the namespace,
 * invokes the loading function, and gives `-init` its metadata and root function. The pushed
 * bindings are popped afterwards.
 */
package obtavex.returnable;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import java.util.Arrays;

public class Returning__init {

  static public Var inNsVar;
  static public AFn nsSymbol; // obtavex.returnable.Returning
  static public Var initVar;
  static public Keyword fileKeyword; // :file
  static public Keyword lineKeyword; // :line
  static public Object line; // 7
  static public Keyword arglistsKeyword; // :arglists
  static public Object arglists; // ([returning-point value])
  static public AFn initMeta; // {:arglists ([returning-point value]) :line 7 :file "obtavex/returnable/Returning.clj"}

  static {
    try {
      initConstants();
      // The thread bindings pushed here must be balanced by popThreadBindings, so the finally
      // block pops them even when load throws.
      clojure.lang.Compiler.pushNSandLoader(Class.forName("obtavex.returnable.Returning__init").getClassLoader());
      try {
        load();
      }
      finally {
        Var.popThreadBindings();
      }
    } catch(Throwable t) {
      throw sneakyThrow(t);
    }
  }
  
  public static void load() {
    // Switching namespace first places the definitions that follow in
    // obtavex.returnable.Returning.
    ((IFn) inNsVar.getRawRoot()).invoke(nsSymbol);

    new Returning$loading__4784__auto__().invoke();

    // defn -init
    initVar.setMeta((IPersistentMap) initMeta);
    // Once the root is bound, the same interned Var that Returning's constructor checks reports
    // isBound() as true, so construction stops throwing UnsupportedOperationException.
    initVar.bindRoot(new Returning$_init());
  }

  public static void initConstants() {
    inNsVar = RT.var("clojure.core", "in-ns");
    nsSymbol = Symbol.intern(null, "obtavex.returnable.Returning");
    initVar = RT.var("obtavex.returnable.Returning", "-init");
    fileKeyword = RT.keyword(null, "file");
    lineKeyword = RT.keyword(null, "line");
    line = 7;
    arglistsKeyword = RT.keyword(null, "arglists");
    // One arglist, a two-symbol vector matching Returning's two-argument constructor.
    arglists = PersistentList.create(
        Arrays.asList(
            new Object[]{
                RT.vector(new Object[]{
                    Symbol.intern(null, "returning-point"), Symbol.intern(null, "value")
                })}));
    initMeta = (AFn) 
        RT.map(new Object[]{
            arglistsKeyword, arglists, lineKeyword, line, fileKeyword, "obtavex/returnable/Returning.clj"});
  }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T{
        throw (T) t;
    }
}
