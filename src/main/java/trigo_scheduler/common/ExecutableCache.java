package trigo_scheduler.common;

import austin.enum_.gen.ExecutableEnum;

import java.util.HashMap;
import java.util.Map;

import trigo_scheduler.interfaces.IExecutable;

/** The executables of the kinds of jobs, each made once from the class its ExecutableEnum names. */
public class ExecutableCache {

    private static final Map<ExecutableEnum, IExecutable> executables = new HashMap<ExecutableEnum, IExecutable>();

    /**
     * Each executable is made on first request and then shared, so one instance serves every run
     * of its kind, even runs at the same time. Synchronized so two threads never make two
     * instances.
     */
    public static synchronized IExecutable get(ExecutableEnum kind) throws Exception {
        IExecutable e = executables.get(kind);
        if (e == null) {
            // The class needs a public no-argument constructor. If loading fails, the call throws
            // and nothing is cached, so the next call tries again.
            e = (IExecutable) Class.forName(kind.executableClass).getDeclaredConstructor().newInstance();
            executables.put(kind, e);
        }
        return e;
    }

    /** What a kind of job does, in words. */
    public static String getDescription(ExecutableEnum kind) {
        return kind == null ? "unknown" : kind.str;
    }
}
