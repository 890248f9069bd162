/*
 * Kinds of flag a user can raise, each mapped by value() to a fixed integer code from 0 to 3.
 */
package zalsator.streamhub;

public enum LFSFlag {
    SPAM,
    OFFENSIVE,
    DISAGREE,
    OFF_TOPIC;

    public int value() {
        int i = 0;
        switch (this) {
            case SPAM:
                i = 0;
                break;
            case OFFENSIVE:
                i = 1;
                break;
            case DISAGREE:
                i = 2;
                break;
            case OFF_TOPIC:
                i = 3;
                break;
        }
        return i;
    }
}
