package kd.bos.ext.fi.ai.dap.cache;

/**
 * Modules of the voucher-generation caches. Each module keeps its entries in its own region of the
 * host's app cache, named after the module, so every form and service that asks for the same module
 * sees the same entries.
 */
public enum CacheModule {

    /**
     * Progress and final OperationResult of a voucher-generation task, keyed by GenerateProcessKey.
     */
    GenerateVoucherTaskProcess
}
