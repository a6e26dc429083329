// Stand-in of the host platform's API (not the real platform): the target records built by a conversion.
package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.ExtendedDataEntitySet;

public class AfterConvertEventArgs {

    private final ExtendedDataEntitySet targetExtDataEntitySet;

    public AfterConvertEventArgs(ExtendedDataEntitySet targetExtDataEntitySet) {
        this.targetExtDataEntitySet = targetExtDataEntitySet;
    }

    public ExtendedDataEntitySet getTargetExtDataEntitySet() {
        return targetExtDataEntitySet;
    }
}
