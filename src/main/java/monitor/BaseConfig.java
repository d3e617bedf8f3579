/*
 * Abstract settings base exposing one shared Key instance, which nothing else can construct.
 */
package monitor;

public abstract class BaseConfig extends BaseSettings {
    public static final class Key {
        private Key() {
        }
    }
    public static final BaseConfig.Key defaults = new BaseConfig.Key();

}
