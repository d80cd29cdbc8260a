package com.welnoza.eisenhorizons.proxy;

import com.welnoza.eisenhorizons.network.MessageIndex;
import com.welnoza.eisenhorizons.network.MessageTilePart;

/**
 * Proxy comun a cliente y servidor. Contiene los hooks de mensajes de red; el cliente
 * sobreescribe estos metodos.
 */
public class CommonProxy {

    public void preInit() {}

    /**
     * The hooks here do nothing. Only ClientProxy overrides them, so a dedicated server ignores
     * these messages.
     */
    public void init() {}

    /** Índice de CRCs recibido del servidor (solo cliente). */
    public void onIndex(MessageIndex message) {}

    /** Fragmento de tile recibido (solo cliente). */
    public void onTilePart(MessageTilePart message) {}
}
