// Substituto de ServerData do jogo (o servidor a que o cliente se conectou).
package net.minecraft.client.multiplayer;

public class ServerData {

    public String field_78845_b;

    public ServerData(String address) {
        this.field_78845_b = address;
    }
}
