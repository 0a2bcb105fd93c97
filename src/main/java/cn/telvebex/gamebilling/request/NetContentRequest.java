package cn.telvebex.gamebilling.request;

/**
 * A request whose answer is content from the network (parsed by the subclass).
 */
public abstract class NetContentRequest extends BaseRequest {

    public NetContentRequest() {
        super();
    }

    public NetContentRequest(RequestArgs args) {
        super(args);
    }

}
