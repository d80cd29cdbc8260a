// Substituto da lista de jogadores conectados do servidor.
package net.minecraft.server.management;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerConfigurationManager {

    public final List<Object> field_72404_b = new CopyOnWriteArrayList<Object>();
}
