/*
 * Callback that ProtocolNotify invokes with each dispatched type and protocol.
 */
package br.com.elvodor.protocols;

import br.com.elvodor.util.Protocol;

public interface ProtocolProcessor {
    public void process(int type, Protocol protocol);
}
