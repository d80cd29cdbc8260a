// Substituto do SimpleNetworkWrapper do FML. Cliente e servidor estao no mesmo processo: cada
// mensagem e escrita em bytes (discriminador + toBytes), e do outro lado uma mensagem nova da
// classe registrada le esses bytes (fromBytes) e vai ao handler registrado para aquele lado.
package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;

public class SimpleNetworkWrapper {

    /** Conexao do cliente deste processo com o servidor; null fora de um mundo. */
    public static NetHandlerPlayServer conexaoCliente;

    private final Map<Class<?>, Integer> ids = new HashMap<Class<?>, Integer>();
    private final Map<String, Class<? extends IMessage>> types = new HashMap<String, Class<? extends IMessage>>();
    private final Map<String, IMessageHandler<IMessage, ?>> handlers = new HashMap<String, IMessageHandler<IMessage, ?>>();

    @SuppressWarnings("unchecked")
    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
            Class<? extends IMessageHandler<REQ, REPLY>> handler, Class<REQ> message, int id, Side side) {
        try {
            ids.put(message, id);
            types.put(side + ":" + id, message);
            handlers.put(side + ":" + id, (IMessageHandler<IMessage, ?>) handler.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public void sendTo(IMessage message, EntityPlayerMP player) {
        // So chega a quem esta conectado.
        if (player.field_71135_a == null) return;
        deliver(encode(message), Side.CLIENT, null);
    }

    public void sendToServer(IMessage message) {
        if (conexaoCliente == null) return;
        deliver(encode(message), Side.SERVER, conexaoCliente);
    }

    private ByteBuf encode(IMessage message) {
        Integer id = ids.get(message.getClass());
        if (id == null) throw new IllegalArgumentException("Mensagem nao registrada: " + message.getClass());
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(id);
        message.toBytes(buf);
        return buf;
    }

    private void deliver(ByteBuf buf, Side side, NetHandlerPlayServer from) {
        String k = side + ":" + buf.readUnsignedByte();
        Class<? extends IMessage> type = types.get(k);
        if (type == null) return;
        try {
            IMessage msg = type.newInstance();
            msg.fromBytes(buf);
            handlers.get(k).onMessage(msg, new MessageContext(from));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            buf.release();
        }
    }
}
