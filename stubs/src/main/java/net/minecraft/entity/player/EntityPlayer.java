// Substituto de EntityPlayer do jogo: o item na mao; o jogador tambem manda comandos.
package net.minecraft.entity.player;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;

public abstract class EntityPlayer extends EntityLivingBase implements ICommandSender {

    public final String nome;
    public ItemStack naMao;

    public EntityPlayer(String nome) {
        this.nome = nome;
    }

    public ItemStack func_71045_bC() {
        return naMao;
    }

    @Override
    public String func_70005_c_() {
        return nome;
    }
}
