// Stand-in of the host platform's API (not the real platform): a plug-in of the code-rule edit page.
package kd.bos.coderule.ext;

public interface ICodeRuleEditPlugin {

    String getBizObjectNumber();

    void beforeInitFilterCondition(BeforeInitFilterConditionArgs args);
}
