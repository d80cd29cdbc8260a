// Substituto de ServerData do jogo (o servidor a que o cliente se conectou).
package net.minecraft.client.multiplayer;

public class ServerData {

    public String field_78847_a;
    public String field_78845_b;

    public ServerData(String name, String address) {
        this.field_78847_a = name;
        this.field_78845_b = address;
    }
}
