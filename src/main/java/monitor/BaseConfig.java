package monitor;

public abstract class BaseConfig extends BaseSettings {
    public static final class Key {
        public Key(byte b) {
            this();
        }

        private Key(){

        }
    }
    /**
     * The byte argument is ignored and only routes the call to the private constructor.
     */
    public static final BaseConfig.Key defaults = new BaseConfig.Key((byte) 0);

}
