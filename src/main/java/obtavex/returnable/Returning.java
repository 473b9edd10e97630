package obtavex.returnable;

import clojure.lang.IFn;
import clojure.lang.RT;

/**
 * A Throwable whose behaviour is delegated to functions in the
 * obtavex.returnable.Returning Clojure namespace. Each method calls the
 * matching function if it is bound, and otherwise falls back to the
 * parent implementation.
 *   * attributes - the second element of the value returned by -init.
 */
public class Returning extends java.lang.Throwable {

    /**
     * Each Var is looked up and checked on every call, so rebinding a function in the namespace
     * changes this class's behaviour without reloading the class.
     */
    private static final clojure.lang.Var initVar = clojure.lang.Var.internPrivate("obtavex.returnable.Returning", "-init");

    public Returning(Object returningPoint, Object value) {
      // A constructor call to this() must come first, so -init runs in a static helper before the
      // Throwable constructor. For example, an -init result of [["boom"] {:k 1}] gives the message
      // "boom" and attributes {:k 1}.
      this(initResult(returningPoint, value));
    }
  
    private Returning(Object result) {
      // Only the first superclass argument is used, and it must be a String or nil. Throwable's
      // constructor calls fillInStackTrace, so a bound -fillInStackTrace runs here, before
      // attributes is assigned.
      super((String)RT.nth(RT.nth(result, 0), 0));
      this.attributes = RT.nth(result, 1);
    }
    
    /**
     * Call Clojure code to init the exception's data.
     * @return a vector whose first element holds the superclass constructor arguments
     *         and whose second element is the attributes value
     */
    private static Object initResult(Object returningPoint, Object value) {
      // Unlike the other methods, there is no fallback here: without -init no instance can be
      // constructed.
      IFn initFn = (initVar.isBound()) ? (IFn) initVar.get() : null;
      if (null == initFn) {
        throw new java.lang.UnsupportedOperationException("obtavex.returnable.Returning/-init not defined");
      }
      return initFn.invoke(returningPoint, value);
    }

    /**
     * If the -equals function is defined in the Clojure namespace, it decides
     * equality. Otherwise, the parent implementation is called.
     */
    private static final clojure.lang.Var equalsVar = clojure.lang.Var.internPrivate("obtavex.returnable.Returning", "-equals");

    public boolean equals(Object other) {
      IFn equalsFn = (equalsVar.isBound()) ? (IFn) equalsVar.get() : null;
      // -equals must return a java.lang.Boolean. A nil result fails the unboxing, and any other
      // type fails the cast.
      return (null != equalsFn) ? (Boolean)equalsFn.invoke(this, other) : super.equals(other);
    }

    /**
     * Second element of the value returned by -init.
     */
    public final Object attributes;

    /**
     * If the -getStackTrace function is defined in the Clojure namespace,
     * it supplies the stack trace. Otherwise, the parent implementation is called.
     */
    private static final clojure.lang.Var getStackTraceVar = clojure.lang.Var.internPrivate("obtavex.returnable.Returning", "-getStackTrace");

    public StackTraceElement[] getStackTrace() {
      IFn getStackTraceFn = (getStackTraceVar.isBound()) ? (IFn) getStackTraceVar.get() : null;
      return (null != getStackTraceFn) ? (StackTraceElement[])getStackTraceFn.invoke(this) : super.getStackTrace();
    }

    /**
     * If a method taking a PrintWriter argument is defined in your Clojure namespace
     * it will be called. If there is no method -printStackTrace-PrintWriter override it
     * will try to call the method -printStackTrace. Otherwise, the parent
     * implementation will be called.
     */
    private static final clojure.lang.Var printStackTracePrintWriterVar = clojure.lang.Var.internPrivate("obtavex.returnable.Returning", "-printStackTrace-PrintWriter");
    private static final clojure.lang.Var printStackTraceVar = clojure.lang.Var.internPrivate("obtavex.returnable.Returning", "-printStackTrace");

    public void printStackTrace(java.io.PrintWriter writer) {
      IFn printStackTracePrintWriterFn = (printStackTracePrintWriterVar.isBound()) ? (IFn) printStackTracePrintWriterVar.get() : null;
      // The specific function takes priority. The shared -printStackTrace is called with the same
      // arguments, so it serves every overload only if it accepts both (this) and (this, stream).
      if (null == printStackTracePrintWriterFn) {
        printStackTracePrintWriterFn = (printStackTraceVar.isBound()) ? (IFn) printStackTraceVar.get() : null;
        if (null == printStackTracePrintWriterFn) {
        	super.printStackTrace(writer);
        	return;
        }
      }
      printStackTracePrintWriterFn.invoke(this, writer);
    }

    /**
     * If the -hashCode function is defined in the Clojure namespace, it supplies
     * the hash code. Otherwise, the parent implementation is called.
     */
    private static final clojure.lang.Var hashCodeVar = clojure.lang.Var.internPrivate("obtavex.returnable.Returning", "-hashCode");

    public int hashCode() {
      IFn hashCodeFn = (hashCodeVar.isBound()) ? (IFn) hashCodeVar.get() : null;
      // Any Number is accepted and narrowed with intValue. For example, a Long of 4294967297 (2^32
      // + 1) gives 1.
      return (null != hashCodeFn) ? ((Number) hashCodeFn.invoke(this)).intValue() : super.hashCode();
    }

    /**
     * If the -clone function is defined in the Clojure namespace, it is called.
     * Otherwise, the parent implementation is called.
     */
    private static final clojure.lang.Var cloneVar = clojure.lang.Var.internPrivate("obtavex.returnable.Returning", "-clone");

    public java.lang.Object clone() {
      // Object.clone declares the checked CloneNotSupportedException, and this class does not
      // implement Cloneable, so the fallback always throws it. sneakyThrow passes the exception on
      // without declaring or wrapping it.
      try {
        IFn cloneFn = (cloneVar.isBound()) ? (IFn) cloneVar.get() : null;
        return (null != cloneFn) ? cloneFn.invoke(this) : super.clone();
      } catch (Throwable t) {
        throw sneakyThrow(t);
      }
    }

    /**
     * If the -getLocalizedMessage function is defined in your Clojure namespace,
     * it is called. Otherwise, the parent implementation is called.
     */
    private static final clojure.lang.Var getLocalizedMessageVar = clojure.lang.Var.internPrivate("obtavex.returnable.Returning", "-getLocalizedMessage");

    public java.lang.String getLocalizedMessage() {
      IFn getLocalizedMessageFn = (getLocalizedMessageVar.isBound()) ? (IFn) getLocalizedMessageVar.get() : null;
      // This method, getMessage and toString cast the result to String. A nil result becomes null,
      // and any other type fails the cast.
      return (null != getLocalizedMessageFn) ? (String) getLocalizedMessageFn.invoke(this): super.getLocalizedMessage();
    }

    /**
     * Return the exception that caused this exception. This calls the -getCause method defined in your
     * Clojure namespace, or the parent implementation if it is not defined.
     */
    private static final clojure.lang.Var getCauseVar = clojure.lang.Var.internPrivate("obtavex.returnable.Returning", "-getCause");

    public java.lang.Throwable getCause() {
      IFn getCauseFn = (getCauseVar.isBound()) ? (IFn) getCauseVar.get() : null;
      return (null != getCauseFn) ? (Throwable) getCauseFn.invoke(this) : super.getCause();
    }

    /**
     * If you define a method -printStackTrace-void, it will be called. If that method is not defined,
     * this call falls back to -printStackTrace. If that is not defined either, the parent implementation
     * will be called.
     */
    private static final clojure.lang.Var printStackTraceVoidVar = clojure.lang.Var.internPrivate("obtavex.returnable.Returning", "-printStackTrace-void");

    public void printStackTrace() {
      IFn printStackTraceVoidFn = (printStackTraceVoidVar.isBound()) ? (IFn) printStackTraceVoidVar.get() : null;
      if (null == printStackTraceVoidFn) {
        printStackTraceVoidFn = (printStackTraceVar.isBound()) ? (IFn) printStackTraceVar.get() : null;
        if (null == printStackTraceVoidFn) {
        	super.printStackTrace();
        	return;
        }
      }
      printStackTraceVoidFn.invoke(this);
    }

    /**
     * If you define a method called -toString in your Clojure namespace, then that will
     * be called here. Options: leave it undefined and get the standard java behaviour (same
     * as the parent class.).
     */
    private static final clojure.lang.Var toStringVar = clojure.lang.Var.internPrivate("obtavex.returnable.Returning", "-toString");

    public java.lang.String toString() {
      IFn toStringFn = (toStringVar.isBound()) ? (IFn) toStringVar.get() : null;
      return (null != toStringFn) ? (String)toStringFn.invoke(this) : super.toString();
    }

    /**
     * Test to see if a -setStackTrace method is defined in your Clojure namespace. If so, we call
     * it. Otherwise, call the parent setStackTrace implementation.
     */
    private static final clojure.lang.Var setStackTraceVar = clojure.lang.Var.internPrivate("obtavex.returnable.Returning", "-setStackTrace");

    public void setStackTrace(java.lang.StackTraceElement[] stackTrace) {
      IFn setStackTraceFn = (setStackTraceVar.isBound()) ? (IFn)setStackTraceVar.get() : null;
      // When -setStackTrace is bound, the parent's stored trace is left unchanged, so the parent
      // getStackTrace keeps returning the earlier trace.
      if (null != setStackTraceFn) {
        setStackTraceFn.invoke(this, stackTrace);
      } else {
        super.setStackTrace(stackTrace);
      }
    }

    /**
     * If the -getMessage function is defined in the Clojure namespace,
     * use it to retrieve the message. Otherwise, call the parent implementation.
     */
    private static final clojure.lang.Var getMessageVar = clojure.lang.Var.internPrivate("obtavex.returnable.Returning", "-getMessage");

    public java.lang.String getMessage() {
      IFn getMessageFn = (getMessageVar.isBound()) ? (IFn)getMessageVar.get() : null;
      return (null != getMessageFn) ? (String) getMessageFn.invoke(this) : super.getMessage();
    }

    /**
     * Test to see if a -printStackTrace-PrintStream function is defined in the Clojure namespace.
     * If not, then test for -printStackTrace. If that isn't present, then call the parent implementation
     * of printStackTrace.
     */
    private static final clojure.lang.Var printStackTracePrintStreamVar = clojure.lang.Var.internPrivate("obtavex.returnable.Returning", "-printStackTrace-PrintStream");

    public void printStackTrace(java.io.PrintStream stream) {
      IFn printStackTracePrintStreamFn = (printStackTracePrintStreamVar.isBound()) ? (IFn) printStackTracePrintStreamVar.get() : null;
      if (null == printStackTracePrintStreamFn) {
        printStackTracePrintStreamFn = (printStackTraceVar.isBound()) ? (IFn) printStackTraceVar.get() : null;
        if (null == printStackTracePrintStreamFn) {
          super.printStackTrace(stream);
          return;
        }
      }
      printStackTracePrintStreamFn.invoke(this, stream);
    }

    /**
     * Test to see if -initCause is implemented in your Clojure namespace.
     * If not, then call the parent implementation.
     */
    private static final clojure.lang.Var initCauseVar = clojure.lang.Var.internPrivate("obtavex.returnable.Returning", "-initCause");

    public Throwable initCause(Throwable cause) {
      IFn initCauseFn = (initCauseVar.isBound()) ? (IFn)initCauseVar.get() : null;
      return (null != initCauseFn) ? (Throwable)initCauseFn.invoke(this, cause) : super.initCause(cause);
    }

    /**
     * Test to see if -fillInStackTrace is implemented in your Clojure namespace.
     * If not, then call the parent implementation.
     */
    private static final clojure.lang.Var fillInStackTraceVar = clojure.lang.Var.internPrivate("obtavex.returnable.Returning", "-fillInStackTrace");

    public Throwable fillInStackTrace() {
      IFn fillInStackTraceFn = (fillInStackTraceVar.isBound()) ? (IFn)fillInStackTraceVar.get() : null;
      // This also runs from the Throwable constructor, while attributes is still null.
      return (null != fillInStackTraceFn) ? (Throwable)fillInStackTraceFn.invoke(this) : super.fillInStackTrace();
    }

    /**
     * This method tests to see if the -main method is defined in your Clojure namespace.
     * If not, then an UnsupportedOperationException is thrown.
     */
    private static final clojure.lang.Var mainVar = clojure.lang.Var.internPrivate("obtavex.returnable.Returning", "-main");

    public static void main(java.lang.String[] args) {
      IFn mainFn = (mainVar.isBound()) ? (IFn)mainVar.get() : null;
      if (null != mainFn) {
        // With an empty args array, RT.seq returns null and -main is applied to no arguments.
        mainFn.applyTo(RT.seq(args));
      } else {
        throw new java.lang.UnsupportedOperationException("obtavex.returnable.Returning/-main not defined");
      }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The generic cast is unchecked, so the original Throwable is thrown as it is. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(t)".
        throw (T) t;
    }

	// Loads the Clojure namespace once all the Vars above have been interned.
	static {
		// Static initializers run in textual order, so this block must stay last. Functions the
		// namespace leaves unbound keep the parent behaviour.
		RT.var("clojure.core", "load").invoke("/obtavex/returnable/Returning");
	}

}
