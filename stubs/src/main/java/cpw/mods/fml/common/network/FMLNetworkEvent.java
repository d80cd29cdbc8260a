// Substituto dos eventos de rede do FML.
package cpw.mods.fml.common.network;

import cpw.mods.fml.common.eventhandler.Event;

public class FMLNetworkEvent extends Event {

    /** Disparado quando o cliente sai do servidor. */
    public static class ClientDisconnectionFromServerEvent extends FMLNetworkEvent {}
}
