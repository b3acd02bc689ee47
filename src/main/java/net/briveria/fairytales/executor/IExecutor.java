/*
 * Task contract: execute runs the work, while onPrepare, onExecuteSuccess with a T, and
 * onExecuteFail carry its progress and outcome.
 */
package net.briveria.fairytales.executor;

public interface IExecutor<T> {
    void onPrepare();

    void execute();

    void onExecuteSuccess(T t);

    void onExecuteFail(Exception e);
}
