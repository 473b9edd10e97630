package obtavex.returnable;

import clojure.lang.AFn;
import clojure.lang.AFunction;
import clojure.lang.Compiler;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

/**
 * The namespace's loading function: the loading context of (ns obtavex.returnable.Returning),
 * which refers clojure.core into the namespace.
 */
public final class Returning$loading__4784__auto__ extends AFunction {

  static public final Var referVar = RT.var("clojure.core", "refer");
  static public final AFn coreSymbol = Symbol.intern(null, "clojure.core"); // clojure.core

  public Object invoke() {
    // Code run while loading finds classes through this function's own class loader.
    Var.pushThreadBindings(RT.mapUniqueKeys(Compiler.LOADER, this.getClass().getClassLoader()));
    try {
      return ((IFn) referVar.getRawRoot()).invoke(coreSymbol);
    }
    finally {
      Var.popThreadBindings();
    }
  }
}
