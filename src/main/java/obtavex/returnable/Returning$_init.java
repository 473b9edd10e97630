package obtavex.returnable;

import clojure.lang.AFunction;
import clojure.lang.Keyword;
import clojure.lang.RT;

/**
 * (defn -init [returning-point value]
 *   [[nil] {:returning-point returning-point :value value}])
 */
public final class Returning$_init extends AFunction {

  static public final Keyword returningPointKeyword = RT.keyword(null, "returning-point");
  static public final Keyword valueKeyword = RT.keyword(null, "value");

  public Object invoke(Object returningPoint, Object value) {
    // The first element holds the superclass arguments, here a nil message; the second is the
    // attributes map.
    return RT.vector(new Object[]{
        RT.vector(new Object[]{null}),
        RT.map(new Object[]{returningPointKeyword, returningPoint, valueKeyword, value})});
  }
}
