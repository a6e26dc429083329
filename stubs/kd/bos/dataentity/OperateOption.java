// Stand-in of the host platform's API (not the real platform): named string variables handed to an operation.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables = new LinkedHashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    /** The variable's value, or null when it is not set. */
    public String getVariableValue(String name) {
        return variables.get(name);
    }

    public String getVariableValue(String name, String defaultValue) {
        return variables.containsKey(name) ? variables.get(name) : defaultValue;
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    /** A copy of the variables. */
    public Map<String, String> getVariables() {
        return new HashMap<>(variables);
    }
}
