package galrania.smart.json;

/**
 * Payload of MessageJson whose fields this program does not read.
 */
public class Session {
}
